/*
 * Looks up a stored copy of a track by section, album and track id, then plays that copy, or the
 * given track when none is stored.
 */
package br.com.evbevio.ui.main

import br.com.evbevio.model.Track
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.TrackEntity
import br.com.evbevio.player.PlayerManager

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onComplete

class GetLocalTrackTask(
    val track: Track,
    val albumId: Int?,
    val getLocalTrackCallback: MainActivity.getLocalTrackCallback?
) : (AnkoAsyncContext<MainActivity>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<MainActivity>) {
        val trackEntity: TrackEntity? = DataBaseClient.dataBase()
            .trackDao()
            .getTrackById(track.sectionId,
                albumId, track.id)

        // The database read happens in the async block, and playback is set through onComplete.
        // Exactly one setTrackPlay runs, and the optional callback fires after it in both cases.
        asyncContext.onComplete {

            if (trackEntity != null) {
                PlayerManager.setTrackPlay(trackEntity.toTrack())
            }

            if (trackEntity == null) {
                PlayerManager.setTrackPlay(track)
            }

            getLocalTrackCallback?.getLocalFinish()
        }

    }

}
