/*
 * Describes a track section by id, with optional title, description and track list, which defaults
 * to null.
 */
package br.com.evbevio.model

import java.io.Serializable
import java.util.ArrayList

data class Section(
    var id: Int,
    var title: String?,
    var description: String?,
    var tracks: ArrayList<Track>? = null
) : Serializable
