/*
 * Groups the results of one search into shelves, albums, tracks and teachers, each null by default
 * when absent.
 */
package br.com.evbevio.model

import java.io.Serializable

data class SearchResult(
    var searchCollectionShelves: SearchCollectionShelves? = null,
    var searchCollectionAlbums: SearchCollectionAlbums? = null,
    var searchCollectionTracks: SearchCollectionTracks? = null,
    var searchCollectionTeachers: SearchCollectionTeachers? = null
) : Serializable
