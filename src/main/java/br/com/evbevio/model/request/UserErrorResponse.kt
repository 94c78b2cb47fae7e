/*
 * Gson wrapper that reads the JSON data field of an error reply into Data.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class UserErrorResponse(
    @SerializedName("data")
    val data: Data
)
