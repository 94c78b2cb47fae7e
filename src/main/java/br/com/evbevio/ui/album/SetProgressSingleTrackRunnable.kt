/*
 * Resets the fragment's download header to the download offer with the track count and shows one
 * track's row as downloading in single-track mode. It calls requireView, so it must run on the
 * main thread while the fragment has a view.
 */
package br.com.evbevio.ui.album

import android.widget.TextView

import br.com.evbevio.R
import br.com.evbevio.util.getTitleTwoColors
import br.com.evbevio.util.downloadhelper.TrackDownload
import br.com.evbevio.util.extensions.setTextFromHTML

class SetProgressSingleTrackRunnable(
    private val download: TrackDownload,
    private val fragment: AlbumDetailFragment
) : Runnable {

    override fun run() {
        fragment.requireView().findViewById<TextView>(R.id.text_view_downloading)
            .setTextFromHTML(getTitleTwoColors(fragment.getString(R.string.do_download_album), "(${fragment.tracks.size})"))
        fragment.adapterAlbum?.setDownloading(download.trackId, downloadAlbum = false)
    }
}
