/*
 * Callback with no arguments that tells a listener some download status changed.
 */
package br.com.evbevio.util.downloadhelper

interface TrackDownloadStatusUpdateListener {
    fun onDownloadStatusUpdate()
}
