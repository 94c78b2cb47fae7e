/*
 * Anko async job that deletes stored heard-track rows through trackHeardDao, keyed by the
 * request's trackId. It posts nothing back to the activity.
 */
package br.com.evbevio.ui.main

import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.persistence.DataBaseClient

import org.jetbrains.anko.AnkoAsyncContext

class DeleteTrackHeardTask(val trackHeardRequest: TrackHeardRequest) :
    (AnkoAsyncContext<MainActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<MainActivity>) {
        DataBaseClient.dataBase().trackHeardDao().deleteByTrackId(trackHeardRequest.trackId)
    }
}
