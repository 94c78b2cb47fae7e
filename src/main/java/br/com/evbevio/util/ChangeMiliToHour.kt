package br.com.evbevio.util

/**
 * Formats a time in ms as "mm : ss", or as "hh : mm : ss" from one hour up.
 */
object ChangeMiliToHour {

    fun transform(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%02d : %02d : %02d", hours, minutes, seconds)
        } else {
            String.format("%02d : %02d", minutes, seconds)
        }
    }
}
