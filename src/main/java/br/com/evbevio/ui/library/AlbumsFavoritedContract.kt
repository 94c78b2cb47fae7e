/*
 * Declares the view and presenter contract for favorited albums: the presenter loads them, and the
 * view shows the list or the empty-state panel.
 */
package br.com.evbevio.ui.library

import br.com.evbevio.model.AlbumsFavorited
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

class AlbumsFavoritedContract {
    interface View : BaseView {
        fun getAlbumsFavoritedSuccess(albumsFavorited: AlbumsFavorited)
        fun showOoopsAlbumFavorited()
    }

    interface Presenter :
        BasePresenter<View> {
        fun getAlbumsFavorited()
    }
}
