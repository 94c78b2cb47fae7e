/*
 * Three yes-or-no flags, read from or written to JSON under the keys cpf, email and mobile.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("cpf")
    val cpf: Boolean,
    @SerializedName("email")
    val email: Boolean,
    @SerializedName("mobile")
    val mobile: Boolean
)
