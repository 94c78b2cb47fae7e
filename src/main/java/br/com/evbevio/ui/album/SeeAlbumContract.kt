/*
 * Pairs a view that shows a skeleton while loading and then receives a Shelf with a presenter that
 * loads albums by tag id.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.Shelf
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface SeeAlbumContract {

    interface View : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun getAlbumsSuccess(shelf: Shelf)

    }

    interface Presenter : BasePresenter<View> {
        fun getAlbums(tagId: Int)
    }
}
