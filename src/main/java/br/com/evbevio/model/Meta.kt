/*
 * Paging details that Gson reads from the meta object shared by every SearchCollection response:
 * page number, page size, total count, and order and sort strings.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Meta(
    @SerializedName("page")
    val page: Int,
    @SerializedName("per_page")
    val per_page: Int,
    @SerializedName("total")
    val total: Int,
    @SerializedName("order")
    val order: String,
    @SerializedName("sort")
    val sort: String
): Serializable
