/*
 * On a connected signal while the fragment's sync flag is unset, sets the flag and replays stored
 * listens, then favorites, in the background; nothing here clears the flag.
 */
package br.com.evbevio.ui.album

import androidx.lifecycle.Observer

import org.jetbrains.anko.doAsync

internal class InternetObserver<T>(private val fragment: AlbumDetailFragment) : Observer<Boolean> {

    override fun onChanged(isConnected: Boolean) {
        if (isConnected && !fragment.synchronizedTrackHeardFavorite) {

            fragment.synchronizedTrackHeardFavorite = true
            fragment.doAsync {
                fragment.getTracksHeardToResend()
                fragment.getFavoritesTrackToResend()
            }

        }
    }
}
