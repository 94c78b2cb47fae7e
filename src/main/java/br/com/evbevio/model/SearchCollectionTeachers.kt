/*
 * Gson target for a paged response listing teachers, alongside an error string and Meta paging
 * details.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchCollectionTeachers(
    @SerializedName("data")
    val data: List<Teacher>,
    @SerializedName("error")
    val error: String,
    @SerializedName("meta")
    val meta: Meta
): Serializable
