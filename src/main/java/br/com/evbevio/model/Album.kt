/*
 * Gson-mapped album with its teachers, tracks and sections. It is Serializable so instances can
 * travel in Intents or Bundles. liked and downloaded carry no @SerializedName, so Gson matches
 * them by their field names.
 */
package br.com.evbevio.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Album (

    @SerializedName("id") val id : Int = 0,
    @SerializedName("created_at") val created_at : String?,
    @SerializedName("description") val description : String?,
    @SerializedName("image") val image_url : String?,
    @SerializedName("is_published") val is_published : Boolean,
    @SerializedName("published_at") val published_at : String?,
    @SerializedName("teachers") var teachers : ArrayList<Teacher>?,
    @SerializedName("title") val title : String?,
    @SerializedName("tracks") var tracks : ArrayList<Track>?,
    @SerializedName("updated_at") val updated_at : String?,
    @SerializedName("sections") var sections : ArrayList<Section>?,
    var liked : Boolean = false,
    var downloaded : Boolean

): Serializable
