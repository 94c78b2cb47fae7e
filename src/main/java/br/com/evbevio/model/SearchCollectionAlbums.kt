/*
 * Gson target for a paged response listing albums, alongside an error string and Meta paging
 * details.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchCollectionAlbums(
    @SerializedName("data")
    val data: List<Album>,
    @SerializedName("error")
    val error: String,
    @SerializedName("meta")
    val meta: Meta
): Serializable
