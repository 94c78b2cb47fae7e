/*
 * Anko async job that passes the track, with explicit section and album ids, to
 * PlayerManager.updateTrackLocalDB. It returns nothing to the activity.
 */
package br.com.evbevio.ui.main

import br.com.evbevio.model.Track
import br.com.evbevio.player.PlayerManager

import org.jetbrains.anko.AnkoAsyncContext

class UpdateTrackTask(val track: Track, val sectionId : Int, val albumId : Int) : (AnkoAsyncContext<MainActivity>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<MainActivity>) {
        PlayerManager.updateTrackLocalDB(track, sectionId, albumId)
    }
}
