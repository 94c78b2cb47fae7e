/*
 * Wraps a single media URL, the payload carried inside TrackUrlResponse.
 */
package br.com.evbevio.model

data class TrackUrl(
    val url: String
)
