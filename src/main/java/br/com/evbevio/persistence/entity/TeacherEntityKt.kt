@file:JvmName("TeacherEntityKt")

package br.com.evbevio.persistence.entity

import br.com.evbevio.model.Teacher

/**
 * Only id and name are kept. albumId and trackId are dropped.
 */
fun TeacherEntity.toTeachers() = Teacher(
    id,
    name
)
