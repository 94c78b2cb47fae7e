package br.com.evbevio.util

/**
 * Key names for stored values. Renaming one makes values saved under the old name unreachable.
 */
class SharedPreferencesUtil {

    companion object {
        const val TRACKS = "TRACKS"
        const val TRACKS_LIST = "TRACKS_LIST"
        const val SEARCH_LIST = "SEARCH_LIST"
        const val TOKEN = "TOKEN"
        const val ID = "ID"
        const val FIRST_USE = "FIRST_USE"
    }

}
