/*
 * Defines the two-way contract of the main screen. The View receives playback state from the
 * player and the result of each download or request, each with its own success and error method.
 * The Presenter takes the screen's commands to play, pause, download and send requests. Results
 * always come back through View methods rather than return values.
 */
package br.com.evbevio.ui.main

import androidx.fragment.app.Fragment

import br.com.evbevio.model.Album
import br.com.evbevio.model.PlayerData
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.ui.base.BasePresenter
import br.com.evbevio.ui.base.BaseView

interface MainContract {

    interface View : BaseView {
        fun openFragment(fragment: Fragment)
        /**
         * Called only after the file is written to the path that playTrack later checks.
         */
        fun downloadTrackSuccess(track: Track)
        fun onErrorDownloadTrack()
        fun initializeSeekBar()
        fun playerPaused()
        fun playerPlay()
        fun completeTrack()
        fun errorExecuteTrack(track: Track?)
        fun getTrackSuccess(url: String)
        fun getTrackError()
        fun favoritesLikeSuccess()
        /**
         * Gets back the same request that was sent, so the view can tell which track the result
         * belongs to.
         */
        fun trackHeardSuccess(trackHeardRequest: TrackHeardRequest)
        fun favoritesDisLikeSuccess()
        fun trackHeardError(trackHeardRequest: TrackHeardRequest)
        /**
         * Also used for failed dislikes.
         */
        fun favoritesLikeError()
        /**
         * When playerData is left out, null is passed.
         */
        fun refreshPlayer(
            tracks: List<Track>,
            trackPosition: Int,
            album: Album?,
            playerData: PlayerData? = null
        )
    }

    interface Presenter : BasePresenter<View> {
        /**
         * With the default seekBar of 0 playback starts. Any other value only refreshes the player
         * view.
         */
        fun playTrack(
            tracks: List<Track>,
            trackPosition: Int,
            album: Album?,
            seekBar: Int = 0
        )

        fun downloadTrack(track: Track, albumId: String)
        fun pauseOrResumeTrack()
        /**
         * MainActivityPresenter's single implementation of each of these also serves as a player
         * callback and forwards to the view.
         */
        fun playerPaused()
        fun completeTrack()
        fun getTrackUrl(trackUrlRequest: TrackUrlRequest)
        fun favoritesLike(favoritesLikeRequest: FavoritesLikeRequest)
        fun trackHeard(trackHeardRequest: TrackHeardRequest)
        fun favoritesDislike(favoritesLikeRequest: FavoritesLikeRequest)
    }
}
