/*
 * Drives the album detail screen: it fetches album detail through RestClient on the io scheduler
 * and delivers results on the Android main thread. It sends favorite like and dislike requests and
 * track-heard requests the same way, and passes local updates to an AlbumDetailRepository. The
 * view is held only between onViewAttached and onViewDestroy, and every call to it goes through a
 * null check, so results that arrive after destroy are dropped. The repository is built with this
 * presenter as its callback, and the two onFinish methods forward its answers to the view.
 */
package br.com.evbevio.ui.album

import br.com.evbevio.model.Album
import br.com.evbevio.model.AlbumDetailCollection
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.network.RestClient

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Response

class AlbumDetailPresenter : AlbumDetailContract.Presenter,
    AlbumDetailContract.RepositoryCallback {

    private var view: AlbumDetailContract.View? = null

    /**
     * Passing this makes the presenter the repository's RepositoryCallback, which is how local
     * lookups reach onFinishGetAlbumDetail and onFinishGetAlbumDetailError.
     */
    private var repository = AlbumDetailRepository(this)

    override fun getAlbumsDetail(albumId: Int) {
        view?.showSkeleton()

        RestClient.restClientInstance().getAlbumsDetail(albumId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleObserver<Response<AlbumDetailCollection>> {
                override fun onSuccess(listResponse: Response<AlbumDetailCollection>) {
                    if (listResponse.isSuccessful) {
                        // A successful response with a null body calls neither the repository nor
                        // the view.
                        listResponse.body()?.let {
                            // The fresh detail is stored before it is shown, and the fallback
                            // paths below read from that local copy.
                            repository.saveAlbumDetail(it.data)
                            view?.albumsDetail(it.data)
                        }
                    } else {
                        // The status code picks the outcome: 404 marks the album unavailable, and
                        // 409 reports an error without reading local storage. Any other non-2xx
                        // code, such as 500, falls back to the stored detail.
                        when (listResponse.code()) {
                            404 -> view?.albumUnavailable()
                            409 -> view?.onFinishGetAlbumDetailError()
                            else -> repository.getAlbumDetailLocal(albumId)
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Transport failures such as a timeout or no connection hide the skeleton first,
                // then try the stored detail.
                override fun onError(e: Throwable) {
                    view?.hideSkeleton()
                    repository.getAlbumDetailLocal(albumId)
                }
            })
    }

    override fun favoritesLike(favoritesLikeRequest: FavoritesLikeRequest) {
        val single: Single<Response<ResponseBody>> =
            RestClient.restClientInstance().favoritesLike(favoritesLikeRequest)
        // The flag is set on the same object the view later receives, so both favoritesSuccess and
        // favoritesError see favorite = true.
        favoritesLikeRequest.favorite = true
        single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<ResponseBody>> {
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    // A non-2xx status and a thrown error both end in favoritesError with the same
                    // request.
                    if (listResponse.isSuccessful) view?.favoritesSuccess(favoritesLikeRequest)
                    else view?.favoritesError(favoritesLikeRequest)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    view?.favoritesError(favoritesLikeRequest)
                }
            })
    }

    override fun favoritesDislike(favoritesLikeRequest: FavoritesLikeRequest) {
        val single: Single<Response<ResponseBody>> =
            RestClient.restClientInstance().favoritesDislike(favoritesLikeRequest)
        // Mirrors favoritesLike, but the view receives the request with favorite = false.
        favoritesLikeRequest.favorite = false
        single
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<ResponseBody>> {
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    if (listResponse.isSuccessful) view?.favoritesSuccess(favoritesLikeRequest)
                    else view?.favoritesError(favoritesLikeRequest)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    view?.favoritesError(favoritesLikeRequest)
                }
            })
    }


    override fun onFinishGetAlbumDetail(album: Album) {
        view?.onFinishGetAlbumDetail(album)
    }

    override fun onFinishGetAlbumDetailError() {
        view?.onFinishGetAlbumDetailError()
    }

    /**
     * Reports the request back to the view. Non-2xx responses and transport errors both give
     * trackHeardError.
     */
    override fun trackHeard(trackHeardRequest: TrackHeardRequest) {
        RestClient.restClientInstance().trackHeard(trackHeardRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<ResponseBody>> {
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    if (listResponse.isSuccessful) view?.trackHeardSuccess(trackHeardRequest)
                    else view?.trackHeardError(trackHeardRequest)
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    view?.trackHeardError(trackHeardRequest)
                }
            })
    }

    override fun onViewAttached(view: AlbumDetailContract.View) {
        this.view = view
    }

    override fun onViewDestroy() {
        this.view = null
    }

    /**
     * Only the repository is updated here, and no network call is made.
     */
    override fun updateTrack(track: Track, albumId: Int, sectionId: Int) {
        repository.updateTrack(track, albumId, sectionId)
    }

    override fun updateAlbum(album: Album) {
        repository.updateAlbum(album)
    }
}
