/*
 * Gson-mapped record of a titled group of albums, with its integer id and creation time kept as
 * raw text.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(
    @SerializedName("albums")
    val albums: List<Album>,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String
) : Serializable
