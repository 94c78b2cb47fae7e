package br.com.evbevio.model.request

/**
 * Only type is required; phone, code and email default to empty strings.
 */
data class CodeValidateRequest(
    var type: String,
    var phone: String = "",
    var code: String = "",
    var email: String = "",
)
