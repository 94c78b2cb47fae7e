/*
 * Holds five non-null signup strings and implements java.io.Serializable, so instances can be
 * written by Java object serialization.
 */
package br.com.evbevio.model.request

import java.io.Serializable

data class UserSignupRequest(
    var name: String,
    var email: String,
    var phone: String,
    var email_code: String,
    var phone_code: String
) : Serializable
