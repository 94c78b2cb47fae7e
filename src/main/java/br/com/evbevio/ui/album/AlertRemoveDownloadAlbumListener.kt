/*
 * Removes a whole album's downloads on click: stores and shows it as not downloaded, drops its
 * queued downloads and row progress, deletes each track's file, saves each track as not in
 * progress in the background, then closes the dialog.
 */
package br.com.evbevio.ui.album

import android.app.AlertDialog
import android.view.View

import org.jetbrains.anko.doAsync

internal class AlertRemoveDownloadAlbumListener(
    private val fragment: AlbumDetailFragment,
    private val builder: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.updateAlbum(false)
        fragment.setViewDoDownloadAlbum()
        fragment.downloadHelper?.removeAlbumFromQueue(fragment.albumId)
        fragment.adapterAlbum?.setDownloadingCancel()

        for (track in fragment.tracks) {
            fragment.removeDownload(track)
            fragment.doAsync {
                track.dowloadedInProgress = false
                fragment.presenter?.updateTrack(track, fragment.albumId, track.sectionId)
            }
        }
        builder.dismiss()
    }
}
