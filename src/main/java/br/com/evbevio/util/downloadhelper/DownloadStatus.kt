/*
 * The two states a download can be in: running or halted.
 */
package br.com.evbevio.util.downloadhelper

enum class DownloadStatus {
    downloading, stoped
}
