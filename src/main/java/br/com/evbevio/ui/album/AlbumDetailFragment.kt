package br.com.evbevio.ui.album

import android.content.Context

import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.TrackHeardEntity

import org.jetbrains.anko.doAsync

/**
 * Stores a heard mark off the main thread. Nothing is reported back, so the caller cannot tell
 * whether the insert succeeded.
 */
fun Context.saveTrackHeardToSend(trackHeardRequest: TrackHeardRequest) {
    doAsync {
        DataBaseClient.dataBase().trackHeardDao()
            .insert(
                TrackHeardEntity(
                    trackHeardRequest.trackId,
                    trackHeardRequest.album_id,
                    trackHeardRequest.heard
                )
            )

    }
}
