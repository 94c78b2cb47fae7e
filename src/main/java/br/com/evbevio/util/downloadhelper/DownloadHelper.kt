/*
 * Downloads queued tracks one at a time through the system DownloadManager and marks each finished
 * one as downloaded in the local database. Callers fill the queue with enqueueAlbum or
 * enqueueTrack, then call initDownload, which registers the completion receiver and calls
 * nextDownload. Each step takes the queue head and asks the track presenter for its URL. It then
 * enqueues the request and waits for the completion broadcast. A success removes the head,
 * persists it and calls nextDownload again, and an empty queue ends the run in terminateDownload.
 * The queue, the current track and the current job id are shared by all these steps and by
 * removeAlbumFromQueue.
 */
package br.com.evbevio.util.downloadhelper

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.util.Log

import br.com.evbevio.application.MainApplication
import br.com.evbevio.model.Album
import br.com.evbevio.model.Track
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.AlbumEntity
import br.com.evbevio.player.TrackContract
import br.com.evbevio.player.TrackPresenter
import br.com.evbevio.ui.album.AlbumDetailPresenter
import br.com.evbevio.util.getIdUser
import br.com.evbevio.util.getPathToTrack

import java.io.File
import java.util.LinkedList
import java.util.Queue

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class DownloadHelper (var trackPresenter: TrackPresenter?,
                      var albumPresenter: AlbumDetailPresenter?,
                      var changeTrackDownloadedStatus: ChangeTrackDownloadedStatus?,
                      var trackDownloadStatusUpdateListener: TrackDownloadStatusUpdateListener?){

    /**
     * Null if the service lookup returns null; every enqueue and remove is then skipped through
     * the safe calls.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id of the job in flight, 0 before the first enqueue or after a cancel; each completion
     * broadcast's id, -1 when absent, is compared with it.
     */
    private var currentDownloadId: Long = 0
    /**
     * FIFO of pending tracks; the head stays queued while it downloads and leaves only on success,
     * URL failure or album removal.
     */
    var tracks: Queue<TrackDownload> = LinkedList()
    var downloadStatus = DownloadStatus.stoped
    /**
     * Head of the queue being processed; the receiver, the URL listener and updateAlbum read it,
     * and getFile takes its album id from it.
     */
    var currentDownloadingTrack: TrackDownload? = null

    init {
        downloadManager = MainApplication.application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
    }

    fun initDownload() {
        downloadStatus = DownloadStatus.downloading
        // Registered before the first enqueue so its completion broadcast cannot be missed, and
        // only once, so that a completion is not handled twice.
        unregisterReceiver()
        MainApplication.application.registerReceiver(onDownloadComplete,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        nextDownload()
    }


    /**
     * Ends a run; if the current track, which stays set after the last success, belongs to an
     * album download, that album is marked downloaded.
     */
    fun terminateDownload() {
        downloadStatus = DownloadStatus.stoped
        if (currentDownloadingTrack?.isAlbumDownload == true) {
            updateAlbum()
        }
    }

    fun removeAlbumFromQueue(albumId: Int) {
        if (currentDownloadingTrack?.albumId == albumId) {
            // Cancels the running job and clears its id so a late broadcast for it is ignored, and
            // its track so the run does not end on the cancelled album and mark it downloaded.
            downloadManager?.remove(currentDownloadId)
            currentDownloadId = 0
            currentDownloadingTrack = null
        }

        // filter builds a separate list, so removing from tracks while iterating it does not
        // disturb the iteration.
        tracks.filter { it.albumId == albumId }.forEach({
            tracks.remove(it)
        })
        // Only a cancelled current download makes way for the next; another album's keeps running.
        if (currentDownloadingTrack == null) nextDownload()
    }

    /**
     * Swallows the exception Android throws for a receiver that is not registered, so this can run
     * before any registration.
     */
    fun unregisterReceiver() {
        try {
            MainApplication.application.unregisterReceiver(onDownloadComplete)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateAlbum() {
        // On a background thread, reads the album of the current track and rewrites it with the
        // last AlbumEntity argument true; without a current track or stored album nothing is
        // written.
        doAsync {
            val albumId = currentDownloadingTrack?.albumId
            var album: Album? = if (albumId != null) DataBaseClient.dataBase().albumDao().getById(albumId)?.toAlbum() else null

            if (album != null) {
                DataBaseClient.dataBase().albumDao().updateAlbum(AlbumEntity(album.id,
                        album.created_at,
                        album.description,
                        album.image_url,
                        album.is_published,
                        album.published_at,
                        album.title,
                        album.updated_at, album.liked, true))
            }
        }
    }

    fun enqueueAlbum(album: Album) {
        album.tracks?.forEach {
            // Tracks already marked downloaded are skipped, so enqueueing an album again fetches
            // only the missing ones.
            if (!it.dowloaded) {
                enqueueTrack(it, album.id.toString(), true)
            }
        }
    }

    fun enqueueTrack(track: Track, albumId: String, isAlbumDownload: Boolean) {
        // albumId must parse as an Int or toInt throws; a null media_url or title becomes an empty
        // string.
        tracks.add(TrackDownload(track.id,
                                albumId.toInt(),
                                track.sectionId,
                                track.media,
                                track.media_url ?: "",
                                track.title ?: "",
                                isAlbumDownload))
    }



    private fun downloadTrack() {
        // The name joins user id, media with slashes dropped and track id: user "7", media
        // "a/b.mp3", track 12 give "7ab.mp312", passed with the album id to getPathToTrack.
        val path = getPathToTrack(MainApplication.application.getIdUser() + (currentDownloadingTrack?.media ?: "").replace("/", "")
                + currentDownloadingTrack?.trackId, currentDownloadingTrack?.albumId.toString())
        val file = File(path)

        val request = DownloadManager.Request(Uri.parse(currentDownloadingTrack?.mediaUrl))
                .setTitle(currentDownloadingTrack?.title.toString())
                .setDescription("Baixando")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

        // The returned id is what the completion receiver later matches; the status listener is
        // notified right after.
        downloadManager?.let {
            downloadStatus = DownloadStatus.downloading
            currentDownloadId = it.enqueue(request)
            refreshPercentDownloadTrack()
        }
    }

    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Broadcasts for other jobs, or for a job cancelled in removeAlbumFromQueue, fail this
            // check and are ignored.
            if (currentDownloadId == id) {
                currentDownloadingTrack?.let {
                    // Completion is broadcast for failed downloads too, so the file's presence
                    // decides success; when it is absent the track stays at the queue head and
                    // only onCancelDownload is sent.
                    if (getFile(it).exists()) {
                        tracks.remove(currentDownloadingTrack)
                        downloadTrackSuccess(it)
                    } else {
                        changeTrackDownloadedStatus?.onCancelDownload()
                    }
                }
            }
        }
    }

    private fun getFile(track: TrackDownload): File {
        val path = getPathToTrack(MainApplication.application.getIdUser() + track.media.replace("/", "")
                + track.trackId, currentDownloadingTrack?.albumId.toString())
        return File(path)
    }

    private val downloadUrlListener = object : TrackContract.TrackDownloadUrlListener {
        override fun onSuccess(url: String) {
            currentDownloadingTrack?.mediaUrl = url
            downloadTrack()
        }

        // The track whose URL failed leaves the queue, and the listener moves the run on as after
        // a failed download.
        override fun onError() {
            tracks.remove(currentDownloadingTrack)
            currentDownloadingTrack = null
            changeTrackDownloadedStatus?.onCancelDownload()
        }
    }

    fun downloadTrackSuccess(track: TrackDownload) {
        persistTrackStatus(track)
    }

    fun nextDownload() {
        if (tracks.isNotEmpty()) {
            prepareCurrentDownload()
        } else {
            terminateDownload()
        }
    }

    private fun prepareCurrentDownload() {
        // first() reads the head without removing it and throws on an empty queue, which
        // nextDownload guards against.
        val nextTrack = tracks.first()
        currentDownloadingTrack = nextTrack
        /**verificar se precisa baixar pela url ou, se ja temos o media_album*/
        trackPresenter?.getTrackUrl(TrackUrlRequest(nextTrack.trackId, currentDownloadingTrack?.albumId), downloadUrlListener)
    }

    private fun persistTrackStatus(track: TrackDownload) {
        doAsync {
            try {
                // Runs on a background thread; the track is looked up by section, album and track
                // id and, if found, saved with dowloaded set through the album presenter.
                val trackEntity = DataBaseClient.dataBase().trackDao().getTrackById(track.sectionId, track.albumId, track.trackId)
                val storedTrack = trackEntity?.toTrack()
                storedTrack?.dowloaded = true
                // The album id is read from the current track at this moment, 0 if there is none.
                storedTrack?.let { albumPresenter?.updateTrack(it,
                        (currentDownloadingTrack?.albumId ?: 0), track.sectionId)
                }
                // Runs back on the main thread in this order, so onChangeTrackDownloadedStatus
                // fires after the next track's URL request has started.
                onComplete {
                    changeTrackDownloadedStatus?.onChangeTrackDownloaded(true)
                    nextDownload()
                    changeTrackDownloadedStatus?.onChangeTrackDownloadedStatus(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("downloadTrackSuccess", Unit.toString())
            }
        }
    }

    private fun refreshPercentDownloadTrack() {
        trackDownloadStatusUpdateListener?.onDownloadStatusUpdate()
    }
}
