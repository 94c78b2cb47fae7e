/*
 * Holds nullable user details plus phone and email codes, written as phone_code and email_code in
 * JSON. Implementing Serializable lets the whole object be stored or passed in serialized form.
 */
package br.com.evbevio.model.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CreateUserRequest(

    var name: String?,

    var phone: String?,

    @SerializedName("phone_code")
    var phoneCode: String?,

    var email: String?,

    @SerializedName("email_code")
    var emailCode: String?,

    ) : Serializable

/**
 * Its value is the same text as its own name.
 */
const val CREATE_USER_REQUEST = "CREATE_USER_REQUEST"
