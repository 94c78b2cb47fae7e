/*
 * Room entity for the albums table, with a mapper to the Album model.
 */
package br.com.evbevio.persistence.entity

import androidx.annotation.RestrictTo
import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.evbevio.model.Album

/**
 * The id is not generated, so callers must supply it, and inserts with the same id replace the
 * row.
 */
@Entity(tableName = "albums")
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class AlbumEntity(
    @PrimaryKey(autoGenerate = false) val id: Int,
    val created_at: String?,
    val description: String?,
    val image_url: String?,
    val is_published: Boolean,
    val published_at: String?,
    val title: String?,
    val updated_at: String?,
    var liked: Boolean = false,
    var downloaded: Boolean
) {
    /**
     * Arguments are positional, so their order must follow Album's constructor. The three null
     * slots are Album fields that this table does not store.
     */
    fun toAlbum() = Album(
        id,
        created_at,
        description,
        image_url,
        is_published,
        published_at,
        null,
        title,
        null,
        updated_at,
        null,
        liked,
        downloaded
    )
}
