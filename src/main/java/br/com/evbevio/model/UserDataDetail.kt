/*
 * Holds one user's profile; cpf is the only nullable field.
 */
package br.com.evbevio.model

class UserDataDetail(
    val id: String,
    val full_name: String,
    val email: String,
    val mobile: String,
    val cpf: String?,
    val is_active: Boolean
)
