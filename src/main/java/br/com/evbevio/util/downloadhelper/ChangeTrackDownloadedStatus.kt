/*
 * Callbacks reporting a finished track download or a cancelled or failed one.
 */
package br.com.evbevio.util.downloadhelper

interface ChangeTrackDownloadedStatus {
    fun onChangeTrackDownloadedStatus(downloadFinished: Boolean)
    fun onChangeTrackDownloaded(downloadFinished: Boolean)
    fun onCancelDownload()
}
