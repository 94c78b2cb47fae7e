/*
 * Runs five remote searches for an attached view and reports each outcome back to it. Each text
 * search shows the skeleton, builds a filter expression from the escaped user text, fetches on the
 * io scheduler and delivers on the main thread. The skeleton is hidden on every outcome, and both
 * non-successful responses and thrown errors go to onError. The view sits in one mutable field,
 * set by onViewAttached and cleared by onViewDestroy. Every callback reaches the view through a
 * safe call, so a response that arrives after detaching changes nothing.
 */
package br.com.evbevio.ui.search

import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.network.RestClient

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The text as it goes between the single quotes of a filter expression: its backslashes and single
 * quotes escaped with a backslash, so "d'água" stays one term.
 */
fun String.filterText() = replace("\\", "\\\\").replace("'", "\\'")

/**
 * Requests are not tied to a kept Disposable, so onViewDestroy stops results from reaching the
 * view rather than stopping the requests.
 */
class SearchPresenter:SearchContract.Presenter {

    // Null before onViewAttached and after onViewDestroy; all view calls are then skipped.
    private var view : SearchContract.View? = null

    override fun onViewAttached(view: SearchContract.View) {
        this.view = view
    }

    // Case-insensitive match on shelf titles; for the text "paz" the filter is
    // (title[icontains]:'paz'), and perPage is passed through unchanged.
    override fun doSearchShelves(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        val searchString = "(title[icontains]:'${textSearch.filterText()}')"
        RestClient.restClientInstance().searchShelves(
            searchString, perPage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<SearchCollectionShelves>> {

                // The Disposable is not stored, so nothing here can cancel the request.
                override fun onSubscribe(d: Disposable) {
                }

                // The skeleton is hidden before branching so it goes away on success and on
                // failure alike; a successful response with a null body calls neither
                // searchShelvesSuccess nor onError.
                override fun onSuccess(listResponse: Response<SearchCollectionShelves>) {
                    view?.hideSkeleton()
                    if(listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.searchShelvesSuccess(it)
                        }
                    } else {
                        view?.onError()
                    }
                }

                // Reached for transport or parsing failures, as opposed to a response with an
                // error status, which arrives in onSuccess.
                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }

    override fun doSearchAlbums(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        // The same escaped text is matched against both title and description; "paz" gives
        // (title[icontains]:'paz', description[icontains]:'paz').
        val searchString = "(title[icontains]:'${textSearch.filterText()}', description[icontains]:'${textSearch.filterText()}')"
        RestClient.restClientInstance().searchAlbums(
            searchString, perPage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<SearchCollectionAlbums>> {

                override fun onSubscribe(d: Disposable) {
                }

                // Same handling as the shelf search: a null body on a successful response reports
                // nothing.
                override fun onSuccess(listResponse: Response<SearchCollectionAlbums>) {
                    view?.hideSkeleton()
                    if(listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.searchAlbumsSuccess(it)
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }

    // Matches track titles only, built the same way as the shelf filter.
    override fun doSearchTracks(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        val searchString = "(title[icontains]:'${textSearch.filterText()}')"
        RestClient.restClientInstance().searchTracks(
            searchString, perPage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<SearchCollectionTracks>> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(listResponse: Response<SearchCollectionTracks>) {
                    view?.hideSkeleton()
                    if(listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.searchTracksSuccess(it)
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }

    override fun doSearchTeachers(textSearch: String, perPage: Int) {
        view?.showSkeleton()
        // Only this search trims the text before escaping, so " ana " is sent as 'ana'; the other
        // three keep surrounding spaces.
        val searchString = "(name[icontains]:'${textSearch.trim().filterText()}')"
        RestClient.restClientInstance().searchTeachers(
            searchString, perPage
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<SearchCollectionTeachers>> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(listResponse: Response<SearchCollectionTeachers>) {
                    view?.hideSkeleton()
                    if(listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            // An empty teacher list goes to searchNotFound instead of
                            // searchTeachersSuccess, so the view decides whether earlier
                            // categories still hold results.
                            if (it.data.isEmpty()) {
                                view?.searchNotFound()
                            } else {
                                view?.searchTeachersSuccess(it)
                            }
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }

    // Unlike the text searches, this one does not call showSkeleton, yet it still calls
    // hideSkeleton on every outcome.
    override fun doSearchAlbumsByTeachers(idTeacher: Int) {
        RestClient.restClientInstance().searchAlbumsByTeachers(
            idTeacher
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<AlbumsByTeacher>> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(listResponse: Response<AlbumsByTeacher>) {
                    view?.hideSkeleton()
                    if(listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.searchAlbumsByTeachersSuccess(it)
                        }
                    } else {
                        view?.onError()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    view?.onError()
                }
            })
    }

    // After this, pending responses find a null view and are dropped.
    override fun onViewDestroy() {
        this.view = null
    }

}
