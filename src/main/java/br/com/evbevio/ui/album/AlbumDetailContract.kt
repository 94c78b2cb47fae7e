/*
 * Album detail contract. The view receives skeleton, album, availability, listen and favorite
 * results. The presenter loads albums, sends listens and likes, and updates stored albums and
 * tracks. The success and error callbacks hand back the same request, which AlbumDetailFragment
 * uses to delete or keep its offline copy.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.Album
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface AlbumDetailContract {

    interface View : BaseView {

        fun showSkeleton()
        fun hideSkeleton()
        fun albumsDetail(album: Album)
        fun albumUnavailable()
        fun onFinishGetAlbumDetailError()
        fun onFinishGetAlbumDetail(album: Album)
        fun trackHeardSuccess(trackHeardRequest: TrackHeardRequest)
        fun trackHeardError(trackHeardRequest: TrackHeardRequest)
        fun favoritesSuccess(favoritesLikeRequest: FavoritesLikeRequest)
        fun favoritesError(favoritesLikeRequest: FavoritesLikeRequest)

    }

    interface Presenter : BasePresenter<View> {

        fun getAlbumsDetail(albumId: Int)
        fun trackHeard(trackHeardRequest: TrackHeardRequest)
        fun favoritesLike(favoritesLikeRequest: FavoritesLikeRequest)
        fun favoritesDislike(favoritesLikeRequest: FavoritesLikeRequest)
        fun updateAlbum(album: Album)
        fun updateTrack(track: Track, albumId: Int, sectionId: Int)

    }

    /**
     * getAlbumDetailLocal returns nothing, so a loaded album can only come back through a callback
     * such as RepositoryCallback.
     */
    interface Repository {

        fun getAlbumDetailLocal(albumId: Int)
        fun saveAlbumDetail(album: Album)
        fun updateAlbum(album: Album)
        fun updateTrack(track: Track, albumId: Int, sectionId: Int)

    }

    interface RepositoryCallback {

        fun onFinishGetAlbumDetailError()
        fun onFinishGetAlbumDetail(album: Album)

    }

}
