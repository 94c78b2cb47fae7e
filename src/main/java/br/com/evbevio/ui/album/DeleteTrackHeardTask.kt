/*
 * doAsync task body that deletes the queued offline listen row for the request's track id; the
 * async context passed in is not used.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.persistence.DataBaseClient

import org.jetbrains.anko.AnkoAsyncContext

internal class DeleteTrackHeardTask(private val trackHeardRequest: TrackHeardRequest) :
    (AnkoAsyncContext<AlbumDetailFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<AlbumDetailFragment>) {
        DataBaseClient.dataBase().trackHeardDao().deleteByTrackId(trackHeardRequest.trackId)
    }
}
