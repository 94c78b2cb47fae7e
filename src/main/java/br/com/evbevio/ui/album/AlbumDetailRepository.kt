/*
 * Copies a fetched album, with its sections, tracks and teachers, into the local database through
 * DataBaseClient's DAOs, and rebuilds an album from those tables for offline use. saveAlbumDetail
 * overwrites the server fields but keeps the user's own state from rows already stored: liked and
 * downloaded on the album, and downloaded, favorite and (when offline) heard on tracks.
 * getAlbumDetailLocal reads the same tables back and keeps only downloaded tracks. Both run in the
 * background with doAsync and report failures through repositoryCallback on the UI thread;
 * updateTrack and updateAlbum write on whatever thread calls them.
 */
package br.com.evbevio.ui.album

import android.util.Log
import br.com.evbevio.model.Album
import br.com.evbevio.model.Teacher
import br.com.evbevio.model.Track
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.AlbumEntity
import br.com.evbevio.persistence.entity.SectionEntity
import br.com.evbevio.persistence.entity.TeacherEntity
import br.com.evbevio.persistence.entity.TrackEntity
import br.com.evbevio.persistence.entity.toTeachers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.uiThread
import unnamed.NetworkLiveData

/**
 * Results and errors go back through repositoryCallback, which is a var, so it can be swapped
 * after construction.
 */
class AlbumDetailRepository(var repositoryCallback: AlbumDetailContract.RepositoryCallback) :
    AlbumDetailContract.Repository {

    /**
     * The order of steps matters: album row, then sections replaced, then teachers cleared, then
     * each section's tracks reread, merged, deleted and reinserted together with their teachers.
     */
    override fun saveAlbumDetail(album: Album) {
        doAsync {
            try {
                // The existing row is read first so that liked and downloaded survive the
                // overwrite. For example, a stored album with liked=true keeps liked=true even
                // though the incoming Album's own liked value is ignored.
                val albumLocal = DataBaseClient.dataBase().albumDao().getById(album.id)
                if (albumLocal != null) {
                    DataBaseClient.dataBase().albumDao().insertAll(
                        AlbumEntity(
                            album.id,
                            album.created_at,
                            album.description,
                            album.image_url,
                            album.is_published,
                            album.published_at,
                            album.title,
                            album.updated_at,
                            albumLocal.liked,
                            albumLocal.downloaded
                        )
                    )
                } else {
                    // With no local row, this is a first save, so both user flags start as false.
                    DataBaseClient.dataBase().albumDao().insertAll(
                        AlbumEntity(
                            album.id,
                            album.created_at,
                            album.description,
                            album.image_url,
                            album.is_published,
                            album.published_at,
                            album.title,
                            album.updated_at,
                            liked = false,
                            downloaded = false
                        )
                    )
                }
                // Sections are replaced as a whole. When album.sections is null, the old sections
                // are still deleted and none are inserted.
                DataBaseClient.dataBase().sectionDao().deleteAllByAlbumId(album.id)
                if (album.sections != null) for (section in album.sections!!) {
                    DataBaseClient.dataBase().sectionDao().insert(
                        SectionEntity(
                            section.id, section.title,
                            section.description, album.id
                        )
                    )
                }

                //apaga os professores do album no banco local
                DataBaseClient.dataBase().teacherDao().deleteAllByAlbumId(album.id)

                //Percorre as seções do album
                album.sections?.forEach { section ->

                    //busca as aulas da seção no banco local
                    val listTrackLocal =
                        DataBaseClient.dataBase().trackDao()
                            .getBySectionAndAlbumId(section.id, album.id)

                    //apaga as aulas no banco local
                    DataBaseClient.dataBase().trackDao()
                        .deleteAllByAlbumSectionId(section.id, album.id)

                    // The local rows were read before the delete above, so their state can be
                    // copied onto the incoming tracks, which are then written below. Each local
                    // track is matched by id against every incoming track. For example, local
                    // track 7 with downloaded=true and favorite=true turns incoming track 7 into
                    // dowloaded=true and favorite=true.
                    for (trackLocal in listTrackLocal) {
                        section.tracks?.forEach {
                            //marca como baixado as aulas baixadas anteriormente
                            if (it.id == trackLocal.toTrack().id) {
                                // Downloaded is only ever set to true here. An incoming track
                                // already marked as downloaded is never cleared.
                                if (trackLocal.downloaded) {
                                    it.dowloaded = true
                                }
                            }
                            //mantem as preferencias do usuario como favorito e, offline, assistido.
                            if (it.id == trackLocal.toTrack().id) {
                                it.favorite = trackLocal.favorite
                                // Heard is taken from the local row only when there is no network.
                                // Online, the server's heard value is kept.
                                if (!NetworkLiveData.isNetworkAvaiable()) {
                                    it.heard = trackLocal.heard
                                }
                            }
                        }
                    }

                    //Percorre as aulas para salvar no banco local
                    section.tracks?.forEach { track ->
                        insertOrUpdateTrack(album.id, section.id, track)

                        //percorre os professores das aulas
                        track.teachers?.forEach { teacher ->
                            DataBaseClient.dataBase().teacherDao().insert(
                                TeacherEntity(
                                    teacher.id, teacher.name,
                                    album.id, track.id
                                )
                            )
                        }
                    }

                }
                // On success only a log line is written. The callback is called only on failure.
                onComplete {
                    Log.i("onComplete", "success")
                }
            } catch (e: Exception) {
                // Any failure while saving reports an error, on the UI thread.
                uiThread { repositoryCallback.onFinishGetAlbumDetailError() }
            }
        }
    }

    /**
     * Faz uma verificação antes de inserir o track no banco local
     * para manter o status de downloaded
     */
    private fun insertOrUpdateTrack(albumId: Int, sectionId: Int, track: Track) {
        //Buscar aula no banco local
        val trackLocal =
            DataBaseClient.dataBase().trackDao().getTrackById(sectionId, albumId, track.id)

        //verifica se a aula existe, para manter as infos de downloaded
        if (trackLocal != null) {
            // Both branches write the stored downloaded and heard values along with the incoming
            // favorite. They differ only in whether the row is updated or inserted, and updating
            // needs the stored row to be downloaded and to belong to the same album and section.
            if (trackLocal.downloaded && albumId == trackLocal.albumId && trackLocal.sectionId == sectionId) {
                //atualiza a aula local mantendo o status de download.
                DataBaseClient.dataBase().trackDao().updateTrack(
                    TrackEntity(
                        track.id, track.title, track.duration,
                        track.media, track.description, track.selected,
                        trackLocal.downloaded, track.media_url, track.playable,
                        track.favorite, trackLocal.heard, sectionId, albumId
                    )
                )
            } else {
                //apenas insere
                DataBaseClient.dataBase().trackDao().insert(
                    TrackEntity(
                        track.id, track.title, track.duration,
                        track.media, track.description, track.selected,
                        trackLocal.downloaded, track.media_url, track.playable,
                        track.favorite, trackLocal.heard, sectionId, albumId
                    )
                )
            }
        } else {
            //apenas insere
            DataBaseClient.dataBase().trackDao().insert(
                TrackEntity(
                    track.id, track.title, track.duration,
                    track.media, track.description, track.selected,
                    track.dowloaded, track.media_url, track.playable,
                    track.favorite, track.heard, sectionId, albumId
                )
            )
        }
    }

    /**
     * Builds the album only from the local database, listing downloaded tracks only. With no album
     * row, the error callback fires.
     */
    override fun getAlbumDetailLocal(albumId: Int) {
        // If the album row is missing, the error callback fires through the elvis branch. Any
        // Throwable is caught and reported as an error as well.
        doAsync {
            try {
                //Recupera o album
                DataBaseClient.dataBase().albumDao().getById(albumId)?.let { albumEntity ->
                    val albumLocal = albumEntity.toAlbum()
                    // Sections start as an empty list, so the check at the end sees empty rather
                    // than null when the album has no stored sections.
                    albumLocal.sections = ArrayList()
                    //Recupera as seções
                    for (sectionLocal in DataBaseClient.dataBase().sectionDao().getByAlbumId(albumId)) {
                        albumLocal.sections?.add(sectionLocal.toSection())
                    }

                    //Percorrer pelas seções para recuperar as aulas/professores
                    albumLocal.sections?.let {
                        for (section in it) {
                            //Recupera as aulas
                            section.tracks = ArrayList()
                            // Only downloaded tracks are kept. A section whose tracks are all
                            // undownloaded stays in the list with no tracks.
                            for (trackLocal in DataBaseClient.dataBase().trackDao()
                                .getBySectionAndAlbumId(section.id, albumId)) {
                                if (trackLocal.downloaded)
                                    section.tracks?.add(trackLocal.toTrack())
                            }

                            //Percorre as aulas para recuperar os professores
                            section.tracks?.forEach { track ->
                                //Recupera os professores
                                track.teachers = ArrayList()
                                // The cast below relies on the ArrayList assigned just above.
                                for (teacherLocal in DataBaseClient.dataBase().teacherDao()
                                    .getByTrackId(albumId, track.id))
                                    (track.teachers as MutableList<Teacher>?)?.add(teacherLocal.toTeachers())
                            }
                        }
                    }

                    // An error is reported only when there are no sections at all. An album with
                    // sections but no downloaded tracks still counts as a success.
                    onComplete {
                        //verifica se o album local possui seções
                        if (albumLocal.sections.isNullOrEmpty()) {
                            uiThread { repositoryCallback.onFinishGetAlbumDetailError() }
                        } else {
                            uiThread { repositoryCallback.onFinishGetAlbumDetail(albumLocal) }
                        }
                    }
                } ?: uiThread { repositoryCallback.onFinishGetAlbumDetailError() }
            } catch (e: Throwable) {
                uiThread { repositoryCallback.onFinishGetAlbumDetailError() }
            }
        }
    }

    /**
     * This runs synchronously on the caller's thread, with no doAsync and no callback, and it
     * writes every field from track, including dowloaded and heard.
     */
    override fun updateTrack(track: Track, albumId: Int, sectionId: Int) {
        DataBaseClient.dataBase().trackDao().updateTrack(
            TrackEntity(
                track.id, track.title, track.duration,
                track.media, track.description, track.selected,
                track.dowloaded, track.media_url, track.playable,
                track.favorite, track.heard, sectionId, albumId
            )
        )
    }

    /**
     * Unlike saveAlbumDetail, this writes liked and downloaded straight from the given album. It
     * runs synchronously on the caller's thread.
     */
    override fun updateAlbum(album: Album) {
        DataBaseClient.dataBase().albumDao().updateAlbum(
            AlbumEntity(
                album.id, album.created_at, album.description, album.image_url,
                album.is_published, album.published_at, album.title, album.updated_at,
                album.liked, album.downloaded
            )
        )
    }
}
