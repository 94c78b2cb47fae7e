/*
 * Pairs the home view, which renders tagged album collections, a skeleton placeholder and favorite
 * feedback, with a presenter that loads and favorites albums.
 */
package br.com.evbevio.ui.home

import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumsCollection
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface HomeContract {
    interface View: BaseView {
        fun showAlbumsByTag(collection: AlbumsCollection)
        fun favoriteAlbumSuccess(album: Album)
        fun hideSkeleton()
        fun showSkeleton()
    }
    interface Presenter : BasePresenter<View>{
        fun getAlbumsByTags()
        fun favoriteAlbum(album: Album)
    }
}
