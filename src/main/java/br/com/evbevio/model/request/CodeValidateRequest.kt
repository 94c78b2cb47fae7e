/*
 * Carries a code to check with its type and a phone or email, each empty unless set.
 */
package br.com.evbevio.model.request

data class CodeValidateRequest(
    var type: String,
    var phone: String = "",
    var code: String = "",
    var email: String = "",
)

/**
 * The string constants phone and email, defined at package level.
 */
const val PHONE = "phone"

const val EMAIL = "email"
