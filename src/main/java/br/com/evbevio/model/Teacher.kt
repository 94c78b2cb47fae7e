package br.com.evbevio.model

/**
 * Joins names with ", " and adds no trailing separator; ["Ana", "Bia"] gives "Ana, Bia". Null or
 * empty input gives "".
 */
fun teacherToString(teachersList: List<Teacher>?): String {
    var teachers = ""
    if (teachersList != null && teachersList.size >= 1) {
        teachersList.forEach {
            teachers = "$teachers${if (it == teachersList.last()) it.name else "${it.name}, "}"
        }
    }
    return teachers
}
