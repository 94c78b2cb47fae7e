/*
 * Serializable response envelope with a list of albums, an error string and meta.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlbumsByTeacher (

    @SerializedName("data") val data : List<Album>,
    @SerializedName("error") val error : String,
    @SerializedName("meta") val meta : Meta
): Serializable
