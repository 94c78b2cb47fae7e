/*
 * Resolves a track's download URL through the shared REST client, running the call on an I/O
 * thread and handling the result on the Android main thread. Only the listener receives a resolved
 * URL. Any failure (HTTP error, missing URL or thrown error) calls the attached view's
 * getTrackError and then the listener's onError, unless the listener is that same view. The view
 * hears failures only between onViewAttached and onViewDestroy.
 */
package br.com.evbevio.player

import br.com.evbevio.model.TrackUrlResponse
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.network.RestClient
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class TrackPresenter :  TrackContract.Presenter {


    /**
     * This is set by onViewAttached and cleared by onViewDestroy, and it is read only inside the
     * main-thread callbacks.
     */
    private var view: TrackContract.View? = null


    override fun getTrackUrl(trackUrlRequest: TrackUrlRequest, listener: TrackContract.TrackDownloadUrlListener?) {

        RestClient.restClientInstance().getTrack(trackUrlRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<TrackUrlResponse>> {
                override fun onSuccess(response: Response<TrackUrlResponse>) {
                    if (response.isSuccessful){

                        // The chain checks the body, then data, then url, and a null at any step
                        // falls through to the error calls below. For example, a 200 response
                        // whose data has no url is reported as an error.
                        response.body()?.run {
                            data?.run {
                                url?.run {
                                    listener?.onSuccess(
                                        this
                                    )
                                    // This is a non-local return out of onSuccess, so a delivered
                                    // URL skips the error calls that follow.
                                    return
                                }
                            }
                        }

                        view?.run {
                            getTrackError()
                        }
                        // A listener that is also the view has just been told.
                        if (listener !== view) listener?.onError()

                    }else{
                        view?.run {
                            getTrackError()
                        }
                        if (listener !== view) listener?.onError()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Network and parsing failures reach the view and the listener.
                override fun onError(e: Throwable) {
                    view?.run {
                        getTrackError()
                    }
                    if (listener !== view) listener?.onError()

                }
            })
    }


    override fun onViewAttached(view: TrackContract.View) {
        this.view = view
    }

    /**
     * Once this runs, a late failure of a pending request reaches only its listener.
     */
    override fun onViewDestroy() {
        this.view = null

    }
}
