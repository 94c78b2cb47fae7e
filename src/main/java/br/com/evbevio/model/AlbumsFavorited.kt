/*
 * Plain wrapper of an album list and meta, with no Gson annotations.
 */
package br.com.evbevio.model

class AlbumsFavorited(

    val data: ArrayList<Album>,
    val meta : Meta
)
