package br.com.evbevio.ui.main

import br.com.evbevio.model.Track
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.TrackEntity

import org.jetbrains.anko.AnkoAsyncContext

class UpdateTrackTask(val track: Track, val sectionId : Int, val albumId : Int) : (AnkoAsyncContext<MainActivity>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<MainActivity>) {
        DataBaseClient.dataBase().trackDao().let {
            // Values are passed positionally, so their order must match the TrackEntity
            // constructor; sectionId and albumId come from the caller, not from track.
            it.insert(TrackEntity(track.id,
                track.title,
                track.duration,
                track.media,
                track.description,
                track.selected,
                track.dowloaded,
                track.media_url,
                track.playable,
                track.favorite,
                track.heard,
                sectionId,
                albumId))
        }
    }
}
