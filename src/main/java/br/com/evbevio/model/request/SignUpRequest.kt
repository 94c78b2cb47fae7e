/*
 * Sign-up fields, where every field except email defaults to an empty string.
 */
package br.com.evbevio.model.request

data class SignUpRequest(
    var email: String,
    var mobile: String = "",
    var cpf: String = "",
    var password: String = "",
    var full_name: String = "",
)
