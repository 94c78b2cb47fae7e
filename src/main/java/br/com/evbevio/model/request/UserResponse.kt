/*
 * Gson wrapper whose JSON data field holds the UserData id and token.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("data")
    val data: UserData
)
