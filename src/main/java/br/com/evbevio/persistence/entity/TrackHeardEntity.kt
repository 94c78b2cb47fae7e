/*
 * Holds a track's heard flag with its album id and copies them, field for field, into a
 * TrackHeardRequest.
 */
package br.com.evbevio.persistence.entity

import br.com.evbevio.model.request.TrackHeardRequest

data class TrackHeardEntity(
    val track_id: Int,
    val album_id: Int,
    val heard: Boolean,
) {
    fun toTrackRequest(): TrackHeardRequest {
        return TrackHeardRequest(
            track_id,
            album_id,
            heard
        )
    }
}
