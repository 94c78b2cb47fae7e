/*
 * Models a teacher by id and name, and joins the names in a list of teachers into one
 * comma-separated string.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Teacher(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
) : Serializable

fun List<Teacher>?.teacherToString(): String {
    val teachersList = this
    var teachers = ""
    // A null or empty list returns the empty string.
    if (teachersList != null && teachersList.size >= 1) {
        teachersList.forEach {
            // Names are joined in order, so teachers named A and B give "A, B".
            teachers = "$teachers${if (it == teachersList.last()) it.name else "${it.name}, "}"
        }
    }
    return teachers
}
