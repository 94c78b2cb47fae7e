/*
 * Room entity for the sections table, convertible into the Section model.
 */
package br.com.evbevio.persistence.entity

import androidx.annotation.RestrictTo
import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.evbevio.model.Section

/**
 * id alone is the key, so inserting a section with an existing id replaces that row even if
 * albumId differs.
 */
@Entity(tableName = "sections")
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class SectionEntity(
    @PrimaryKey(autoGenerate = false) var id: Int,
    var title: String?,
    var description: String?,
    val albumId: Int = 0
) {
    /**
     * albumId is dropped, because Section receives only id, title and description.
     */
    fun toSection() = Section(
        id,
        title,
        description
    )
}
