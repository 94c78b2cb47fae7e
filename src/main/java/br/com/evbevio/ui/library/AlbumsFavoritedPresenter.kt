/*
 * Fetches the favorited albums through the shared REST client and forwards the outcome to the view
 * that is currently attached. onViewAttached must come before getAlbumsFavorited, or every result
 * is dropped. onViewDestroy clears the reference, so results that arrive later are dropped too.
 */
package br.com.evbevio.ui.library

import br.com.evbevio.model.AlbumsFavorited
import br.com.evbevio.network.RestClient

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class AlbumsFavoritedPresenter : AlbumsFavoritedContract.Presenter {
    private var view: AlbumsFavoritedContract.View? = null

    override fun getAlbumsFavorited() {
        RestClient.restClientInstance().albumsFavorited()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<AlbumsFavorited>> {
                override fun onSuccess(listResponse: Response<AlbumsFavorited>) {
                    // A non-2xx HTTP status reports onError, while a successful response with no
                    // body shows the empty-state panel.
                    if (listResponse.isSuccessful) {
                        listResponse.body()?.let {
                            view?.getAlbumsFavoritedSuccess(it)
                        } ?: view?.showOoopsAlbumFavorited()
                    } else {
                        view?.onError()
                    }
                }

                // The disposable is not kept, so the request cannot be cancelled from here.
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    view?.onError()
                }
            })
    }

    override fun onViewAttached(view: AlbumsFavoritedContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }
}
