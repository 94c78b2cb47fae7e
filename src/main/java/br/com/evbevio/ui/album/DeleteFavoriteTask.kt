/*
 * doAsync task body that deletes the queued offline favorite row for the request's track id; the
 * async context passed in is not used.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.persistence.DataBaseClient

import org.jetbrains.anko.AnkoAsyncContext

internal class DeleteFavoriteTask(private val favoritesLikeRequest: FavoritesLikeRequest) :
    (AnkoAsyncContext<AlbumDetailFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<AlbumDetailFragment>) {
        DataBaseClient.dataBase().favoritesLikeDao().deleteByTrackId(favoritesLikeRequest.trackId)
    }
}
