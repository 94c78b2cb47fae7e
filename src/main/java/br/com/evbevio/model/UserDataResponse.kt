/*
 * Wraps a non-null UserDataDetail as the data payload of a user reply.
 */
package br.com.evbevio.model

data class UserDataResponse(
    val data: UserDataDetail
)
