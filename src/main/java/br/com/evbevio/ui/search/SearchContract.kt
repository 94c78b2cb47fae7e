/*
 * Declares the view and presenter pairs for the search screens: a general View and Presenter
 * covering all five searches, plus a narrower pair for each of shelves, albums, tracks and
 * teachers. Each presenter extends BasePresenter bound to its own view type, which declares the
 * onViewAttached and onViewDestroy methods the presenters override. Each view also has
 * showSkeleton, hideSkeleton and searchNotFound next to its result callbacks. onError is not
 * declared here, so the presenters reach it through BaseView.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface SearchContract {

    /**
     * Result callbacks here end in Success, while the shelves, albums and tracks views name theirs
     * without that suffix.
     */
    interface View : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun searchAlbumsSuccess(searchCollectionAlbums: SearchCollectionAlbums)
        fun searchShelvesSuccess(searchCollectionShelves: SearchCollectionShelves)
        fun searchTracksSuccess(searchCollectionTracks: SearchCollectionTracks)
        fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers)
        fun searchAlbumsByTeachersSuccess(albumsCollection: AlbumsByTeacher)
        fun searchNotFound()
    }

    interface Presenter : BasePresenter<View> {
        fun doSearchAlbums(textSearch: String, perPage: Int)
        fun doSearchShelves(textSearch: String, perPage: Int)
        fun doSearchTracks(textSearch: String, perPage: Int)
        fun doSearchTeachers(textSearch: String, perPage: Int)
        fun doSearchAlbumsByTeachers(idTeacher: Int)
    }

    interface SearchAllShelvesView : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun searchShelves(searchCollectionShelves: SearchCollectionShelves)
        fun searchNotFound()
    }

    interface SearchAllShelvesPresenter : BasePresenter<SearchAllShelvesView> {
        /**
         * The only search method in this contract that takes a nullable text.
         */
        fun doSearchShelves(textSearch: String?, perPage: Int)
    }

    interface SearchAllAlbumsView : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun searchAlbums(searchCollectionAlbums: SearchCollectionAlbums)
        fun searchNotFound()
    }

    interface SearchAllAlbumsPresenter : BasePresenter<SearchAllAlbumsView> {
        fun doSearchAlbums(textSearch: String, perPage: Int)
    }

    interface SearchAllTracksView : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun searchTracks(searchCollectionTracks: SearchCollectionTracks)
        fun searchNotFound()
    }

    interface SearchAllTracksPresenter : BasePresenter<SearchAllTracksView> {
        fun doSearchTracks(textSearch: String, perPage: Int)
    }

    interface SearchAllTeachersView : BaseView {
        fun showSkeleton()
        fun hideSkeleton()
        fun searchTeachersSuccess(searchCollectionTeachers: SearchCollectionTeachers)
        /**
         * Teacher views get two kinds of result, because their presenter serves both the name
         * search and the albums of one chosen teacher.
         */
        fun searchAlbumsByTeachersSuccess(albumsCollection: AlbumsByTeacher)
        fun searchNotFound()
    }

    interface SearchAllTeachersPresenter : BasePresenter<SearchAllTeachersView> {
        fun doSearchTeachers(textSearch: String, perPage: Int)
        fun doSearchAlbumsByTeachers(idTeacher: Int)
    }

}
