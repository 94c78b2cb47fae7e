/*
 * Wraps a single required email address as a request object.
 */
package br.com.evbevio.model.request

data class ResetRequest(
    var email: String,
)
