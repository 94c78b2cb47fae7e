/*
 * doAsync task body that queues a favorite or unfavorite request in the local favorites table as
 * track id, album id and flag, for the fragment's replay on reconnect; the async context is not
 * used.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.FavoritesLikeEntity

import org.jetbrains.anko.AnkoAsyncContext

internal class SaveFavoriteLikeTask(private val favoritesLikeRequest: FavoritesLikeRequest) :
    (AnkoAsyncContext<AlbumDetailFragment>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<AlbumDetailFragment>) {
        DataBaseClient.dataBase().favoritesLikeDao()
            .insert(
                FavoritesLikeEntity(
                    favoritesLikeRequest.trackId,
                    favoritesLikeRequest.album_id,
                    favoritesLikeRequest.favorite
                )
            )
    }

}
