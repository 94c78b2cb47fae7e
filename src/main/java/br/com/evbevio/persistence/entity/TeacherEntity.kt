/*
 * Room entity linking a teacher name to an album and a track.
 */
package br.com.evbevio.persistence.entity

import androidx.annotation.RestrictTo
import androidx.room.Entity
import androidx.room.PrimaryKey
import br.com.evbevio.model.Teacher

/**
 * With autoGenerate and the default id 0, Room assigns a new id on insert.
 */
@Entity(tableName = "albumteachers")
@RestrictTo(RestrictTo.Scope.LIBRARY)
data class TeacherEntity(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var name: String,
    val albumId: Int = 0,
    val trackId: Int = 0
)

/**
 * Keeps only id and name, dropping the album and track links.
 */
fun TeacherEntity.toTeachers() = Teacher(
    id,
    name
)
