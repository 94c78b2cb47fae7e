/*
 * Gson target for a paged response listing tracks, alongside an error string and Meta paging
 * details.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchCollectionTracks(
    @SerializedName("data")
    val data: List<Track>,
    @SerializedName("error")
    val error: String,
    @SerializedName("meta")
    val meta: Meta
): Serializable
