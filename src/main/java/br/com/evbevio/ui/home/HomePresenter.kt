/*
 * Loads the home albums through RestClient on an IO thread and delivers the result on the main
 * thread. The view set by onViewAttached and cleared by onViewDestroy is used only through safe
 * calls, so results that arrive after detaching are dropped. getAlbumsByTags shows the skeleton
 * and hides it when the request ends. It sends a successful body to showAlbumsByTag and any
 * failure to onError.
 */
package br.com.evbevio.ui.home

import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumsCollection
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class HomePresenter : HomeContract.Presenter {

    private var view: HomeContract.View? = null

    override fun onViewAttached(view: HomeContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }

    override fun getAlbumsByTags() {
        view?.showSkeleton()
        RestClient.restClientInstance()
            .getAlbums()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<AlbumsCollection>> {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onSuccess(listResponse: Response<AlbumsCollection>) {
                    view?.hideSkeleton()
                    // A non-2xx status and a 2xx response with no body both end in view.onError.
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.showAlbumsByTag(it)
                        } ?: view?.onError()
                    } else view?.onError()
                }

                override fun onError(e: Throwable) {
                    view?.onError()
                    view?.hideSkeleton()
                }
            })
    }

    override fun favoriteAlbum(album: Album) {

    }
}
