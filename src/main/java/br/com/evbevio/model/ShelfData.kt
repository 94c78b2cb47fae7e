/*
 * Holds a shelf's albums together with its error and meta fields; the Gson names map JSON keys
 * such as created_at onto createdAt.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ShelfData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("albums")
    val albums: List<Album>,
    @SerializedName("error")
    val error: String,
    @SerializedName("meta")
    val meta: Meta
) : Serializable
