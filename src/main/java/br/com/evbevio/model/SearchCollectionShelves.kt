/*
 * Gson target for a paged response listing SearchResultShelves entries, alongside an error string
 * and Meta paging details.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchCollectionShelves(
    @SerializedName("data")
    val data: List<SearchResultShelves>,
    @SerializedName("error")
    val error: String,
    @SerializedName("meta")
    val meta: Meta
): Serializable
