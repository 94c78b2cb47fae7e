/*
 * Carries a code request of a given type, with phone and email defaulting to empty strings.
 */
package br.com.evbevio.model.request

data class CodeGenerateRequest(
    var type: String,
    var phone: String = "",
    var email: String = "",
)
