/*
 * Fetches the shelf of albums for a tag through RestClient and forwards the outcome to the
 * attached view. The request runs on the io scheduler and its callbacks on the main thread.
 * onViewAttached sets the view and onViewDestroy clears it; every callback reaches it through a
 * null-safe call.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.Shelf
import br.com.evbevio.network.RestClient

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class SeeAllAlbumsPresenter : SeeAlbumContract.Presenter {

    private var view: SeeAlbumContract.View? = null

    override fun getAlbums(tagId: Int) {
        // The skeleton is shown before the request starts and hidden in both outcomes.
        view?.showSkeleton()
        RestClient.restClientInstance().getAllAlbumsByTag(tagId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<Shelf>> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(listResponse: Response<Shelf>) {
                        view?.hideSkeleton()
                        // A non-successful HTTP status reports onError, while a successful
                        // response with no body only hides the skeleton.
                        if (listResponse.isSuccessful) {
                            val shelf = listResponse.body()
                            if (shelf != null) view?.getAlbumsSuccess(shelf)
                        } else view?.onError()
                    }

                    // Network failures and exceptions end here and report the same error as a bad
                    // status.
                    override fun onError(e: Throwable) {
                        view?.hideSkeleton()
                        view?.onError()
                    }
                })
    }

    override fun onViewAttached(view: SeeAlbumContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        view = null
    }

}
