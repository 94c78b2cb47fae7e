/*
 * Gson model holding a user's id and token strings, read from the JSON id and token keys.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("id")
    val id: String,
    @SerializedName("token")
    val token: String
)
