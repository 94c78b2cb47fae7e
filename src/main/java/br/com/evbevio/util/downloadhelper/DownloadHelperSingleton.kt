/*
 * Keeps one shared DownloadHelper along with the presenters and callbacks it reports to.
 * getInstance stores its four arguments here and then copies them onto the helper, so each call
 * replaces what the previous caller set, including with null. The standalone getters and setters
 * touch only this object's fields, so a helper that already exists sees a setter's value only
 * after the next getInstance.
 */
package br.com.evbevio.util.downloadhelper

import br.com.evbevio.player.TrackPresenter
import br.com.evbevio.ui.album.AlbumDetailPresenter

object DownloadHelperSingleton {

    private var trackPresenter: TrackPresenter? = null
    private var albumDetailPresenter: AlbumDetailPresenter? = null


    private var changeTrackDownloadedStatus : ChangeTrackDownloadedStatus? = null
    private var trackDownloadStatusUpdateListener : TrackDownloadStatusUpdateListener? = null


    /**
     * Built on first access, and only getInstance reads it, so the constructor gets the values
     * stored just before; later calls reach the helper through the property assignments instead.
     */
    private val downloadHelper by lazy {
        DownloadHelper(
            trackPresenter,
            albumDetailPresenter,
            changeTrackDownloadedStatus,
            trackDownloadStatusUpdateListener
        )
    }

    public fun getChangeTrackDownloadedStatus(): ChangeTrackDownloadedStatus? {
        return changeTrackDownloadedStatus
    }

    public fun setChangeTrackDownloadedStatus(changeTrackDownloadedStatus: ChangeTrackDownloadedStatus?) {
        this.changeTrackDownloadedStatus = changeTrackDownloadedStatus
    }

    public fun getTrackDownloadStatusUpdateListener(): TrackDownloadStatusUpdateListener? {
        return trackDownloadStatusUpdateListener
    }

    public fun setTrackDownloadStatusUpdateListener(trackDownloadStatusUpdateListener: TrackDownloadStatusUpdateListener?) {
        this.trackDownloadStatusUpdateListener = trackDownloadStatusUpdateListener
    }

    fun getInstance(
        trackPresenter: TrackPresenter?,
        albumDetailPresenter: AlbumDetailPresenter?,
        changeTrackDownloadedStatus: ChangeTrackDownloadedStatus?,
        trackDownloadStatusUpdateListener: TrackDownloadStatusUpdateListener?
    ): DownloadHelper {
        this@DownloadHelperSingleton.trackPresenter = trackPresenter
        this@DownloadHelperSingleton.albumDetailPresenter = albumDetailPresenter
        this@DownloadHelperSingleton.changeTrackDownloadedStatus = changeTrackDownloadedStatus
        this@DownloadHelperSingleton.trackDownloadStatusUpdateListener = trackDownloadStatusUpdateListener

        // These assignments are needed because lazy runs the constructor only once; without them,
        // a second caller's presenters would never reach the helper.
        downloadHelper.trackPresenter = this.trackPresenter
        downloadHelper.albumPresenter = this.albumDetailPresenter
        downloadHelper.changeTrackDownloadedStatus = this.changeTrackDownloadedStatus
        downloadHelper.trackDownloadStatusUpdateListener = this.trackDownloadStatusUpdateListener
        return downloadHelper
    }
}
