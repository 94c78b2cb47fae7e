/*
 * Controls the main screen's player and its server calls, and reports every result to the attached
 * view. It plays a track from a file on the device when one exists and otherwise streams it
 * through PlayerManager. It can also download a track to disk and send track URL, like, dislike
 * and heard requests. Network calls run on the io scheduler and deliver their results on the
 * Android main thread. The shared view field is set by onViewAttached, which also registers this
 * presenter as PlayerManager's listener, and onViewDestroy clears it. After that, view calls are
 * skipped through the null-safe calls.
 */
package br.com.evbevio.ui.main

import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Album
import br.com.evbevio.model.Track
import br.com.evbevio.model.TrackUrlResponse
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.network.RestClient
import br.com.evbevio.player.PlayerListener
import br.com.evbevio.player.PlayerManager
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getTrackList
import br.com.evbevio.util.getPathToTrack
import br.com.evbevio.util.saveFileDisk

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.ResponseBody

import retrofit2.Response

class MainActivityPresenter : MainContract.Presenter, PlayerListener {

    /**
     * Nullable so that results arriving after onViewDestroy are dropped. playTrack and
     * playTrackOffline also cast it to MainActivity, so the attached view must be one there.
     */
    var view: MainContract.View? = null

    override fun onViewAttached(view: MainContract.View) {
        this.view = view
        PlayerManager.setPlayerListener(this)
    }

    /**
     * An empty list does nothing. Otherwise trackPosition must be a valid index into tracks.
     * Playback starts only when seekBar is 0. Any other value only refreshes the player view.
     */
    override fun playTrack(tracks: List<Track>, trackPosition: Int, album: Album?, seekBar: Int) {
        if (tracks.isNotEmpty()) {
            // The notification of this play reads the album from the view.
            (view as MainActivity?)?.album = album
            // The file key is the user id, then media with every slash removed, then the track id;
            // for example user "7", media "a/b.mp3" and id 3 give "7ab.mp33". saveToDisk builds
            // the same key, so a downloaded file is found here. A null album passes the text
            // "null" as the album part.
            val path = getPathToTrack(
                MainApplication.application.getIdUser() + tracks[trackPosition].media.replace(
                    "/",
                    ""
                ) + tracks[trackPosition].id,
                album?.id.toString()
            )

            // verifida se já exite o arquivo no device,
            // caso contrario tento executar uma URL de acessa ao track
            if (File(path).exists()) {
                // On this branch the view is refreshed twice: once inside playTrackOffline and
                // again below.
                if (seekBar == 0) playTrackOffline(tracks, trackPosition, album, path)
            } else {
                // Streaming needs a non-null album id. Without an album nothing plays, but the
                // view is still refreshed.
                if (seekBar == 0) album?.id?.let {
                    PlayerManager.playTrack(tracks[trackPosition], it)
                }
            }

            view?.refreshPlayer(
                tracks,
                trackPosition,
                album,
                (view as MainActivity).getTrackList()
            )
        }
    }

    /**
     * Plays the given file directly without checking that it exists, then refreshes the view.
     */
    fun playTrackOffline(
        track: List<Track>,
        trackPosition: Int, albumUrl: Album?, pathTrack: String
    ) {
        PlayerManager.playTrackOffline(pathTrack, track[trackPosition])
        view?.refreshPlayer(
            track,
            trackPosition,
            albumUrl,
            (view as MainActivity).getTrackList()
        )
    }

    /**
     * Does nothing when the track has no media_url.
     */
    override fun downloadTrack(track: Track, albumId: String) {
        track.media_url?.let { url ->
            RestClient.restClientInstance().downloadTrack(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Response<ResponseBody>> {
                    override fun onSuccess(response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Reads the whole body into memory before writing it. A missing body
                            // is reported as a download error.
                            response.body()?.byteStream()?.readBytes()?.let { bytes ->
                                saveToDisk(bytes, track, albumId)
                            } ?: kotlin.run {
                                view?.onErrorDownloadTrack()
                            }
                        } else {
                            view?.onErrorDownloadTrack()
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.onErrorDownloadTrack()
                    }

                    // The Disposable is not kept, so the request is not cancelled when the view
                    // goes away.
                    override fun onSubscribe(d: Disposable) {

                    }
                })
        }
    }

    /**
     * Any exception while building the path or writing the file is reported as a download error.
     * downloadTrackSuccess is called only after the write returns.
     */
    private fun saveToDisk(bytes: ByteArray, track: Track, albumId: String) {
        try {
            val pathTrack = getPathToTrack(
                MainApplication.application.getIdUser() + track.media.replace(
                    "/",
                    ""
                ) + track.id,
                albumId
            )
            saveFileDisk(bytes, pathTrack)
            view?.downloadTrackSuccess(track)
        } catch (e: Exception) {
            view?.onErrorDownloadTrack()
        }
    }

    /**
     * Success requires both a successful status and a non-null data.url. Otherwise getTrackError
     * is called.
     */
    override fun getTrackUrl(trackUrlRequest: TrackUrlRequest) {

        RestClient.restClientInstance().getTrack(trackUrlRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Response<TrackUrlResponse>> {
                override fun onSuccess(response: Response<TrackUrlResponse>) {
                    if (response.isSuccessful) {
                        response.body()?.data?.url?.let { trackUrl ->
                            view?.getTrackSuccess(trackUrl)
                        } ?: kotlin.run {
                            view?.getTrackError()
                        }
                    } else {
                        view?.getTrackError()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.getTrackError()
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    override fun favoritesLike(favoritesLikeRequest: FavoritesLikeRequest) {
        RestClient.restClientInstance().favoritesLike(favoritesLikeRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<ResponseBody>>{
                // An error status code is reported as a failure, as transport failures are.
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    if (listResponse.isSuccessful) view?.favoritesLikeSuccess() else view?.favoritesLikeError()
                }

                override fun onError(e: Throwable) {
                    view?.favoritesLikeError()
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    /**
     * Any HTTP response, including error statuses, counts as heard. The request is passed back so
     * the view knows which track it was.
     */
    override fun trackHeard(trackHeardRequest: TrackHeardRequest) {
        RestClient.restClientInstance().trackHeard(trackHeardRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<ResponseBody>>{
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    view?.trackHeardSuccess(trackHeardRequest)
                }

                override fun onError(e: Throwable) {
                    view?.trackHeardError(trackHeardRequest)
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    override fun favoritesDislike(favoritesLikeRequest: FavoritesLikeRequest) {
        RestClient.restClientInstance().favoritesDislike(favoritesLikeRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: SingleObserver<Response<ResponseBody>>{
                override fun onSuccess(listResponse: Response<ResponseBody>) {
                    // A failed dislike is reported through the same favoritesLikeError callback as
                    // a failed like.
                    if (listResponse.isSuccessful) view?.favoritesDisLikeSuccess() else view?.favoritesLikeError()
                }

                override fun onError(e: Throwable) {
                    view?.favoritesLikeError()
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    /**
     * Pause and resume are toggled inside PlayerManager. This presenter is notified through
     * playerPaused or playerPlay.
     */
    override fun pauseOrResumeTrack() {
        PlayerManager.pauseOrResume()
    }

    /**
     * Called once the player is prepared, so the seek bar can take the track's length.
     */
    override fun payerPrepared() {
        view?.initializeSeekBar()
    }

    override fun playerPaused() {
        view?.playerPaused()
    }

    override fun playerPlay() {
        view?.playerPlay()
    }

    /**
     * Clears only the view. The listener stays registered with PlayerManager.
     */
    override fun onViewDestroy() {
        this.view = null
    }

    override fun completeTrack() {
        view?.completeTrack()
    }

    override fun errorExecuteTrack(track: Track?) {
        view?.errorExecuteTrack(track)

    }
}
