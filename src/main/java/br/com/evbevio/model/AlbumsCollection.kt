/*
 * Serializable response envelope whose data is a list of Data items, with an error string and
 * meta.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AlbumsCollection (

    @SerializedName("data") val data : List<Data>,
    @SerializedName("error") val error : String,
    @SerializedName("meta") val meta : Meta
): Serializable{
}
