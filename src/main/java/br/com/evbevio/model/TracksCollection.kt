/*
 * Gson fills these fields from the data, error, sections and meta keys of a track-list JSON reply.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName

public data class TracksCollection(
    @SerializedName("data") val data:List<Track>,
    @SerializedName("error") val error:String,
    @SerializedName("sections") val sections: ArrayList<Section>,
    @SerializedName("meta") val meta: Meta
)
