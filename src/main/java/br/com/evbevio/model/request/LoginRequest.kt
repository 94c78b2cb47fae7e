/*
 * An email with a password that defaults to an empty string.
 */
package br.com.evbevio.model.request

data class LoginRequest(
    var email: String,
    var password: String = "",
)
