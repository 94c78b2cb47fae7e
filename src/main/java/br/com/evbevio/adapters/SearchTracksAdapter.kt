/*
 * Lists tracks found by a search as RecyclerView rows. Each row shows the track title, the title
 * of the track's first album as a subtitle, and that album's image loaded by Picasso. Only the
 * first entry of the track's albums list is ever read. A row tap passes both that album's id and
 * the whole Track to the caller's OnItemClickListener.
 */
package br.com.evbevio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.model.Track

import com.squareup.picasso.Picasso

class SearchTracksAdapter(private val context: Context,
                          private val tracks: List<Track>,
                          private val onItemClickListener: OnItemClickListener) :
        RecyclerView.Adapter<SearchTracksAdapter.ViewHolder>() {

    interface OnItemClickListener{
        /**
         * The album id comes from the track's first album, and the Track is passed as well, so the
         * receiver has both.
         */
        fun onClickItem(albumId: Int, track: Track)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val albumItemContent: LinearLayout = view.findViewById(R.id.albumItemContent)
        val albumName: TextView = view.findViewById(R.id.album_name)
        val teacher_name: TextView = view.findViewById(R.id.teacher_name)
        var image: ImageView = view.findViewById(R.id.album_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.search_tracks_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount() = tracks.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val track = tracks[position]
        holder.albumName.text = track.title
        // A null or empty albums list leaves the subtitle empty.
        holder.teacher_name.text = track.albums?.firstOrNull()?.title
        // Picasso shows default_image while loading, then fit() and centerCrop() scale the picture
        // to the ImageView's size and crop whatever overflows.
        Picasso.get().load(track.albums?.firstOrNull()?.image_url).placeholder(R.drawable.default_image).fit().centerCrop().into(holder.image)
        // Gives each row a distinct label built from its index, such as trackCell{0} for the first
        // row.
        holder.albumItemContent.contentDescription = "trackCell{${position}}"
        holder.albumItemContent.setOnClickListener {
            // If the albums list is null or empty, there is no album id to pass, so the tap does
            // nothing.
            track.albums?.firstOrNull()?.let { album -> onItemClickListener.onClickItem(album.id,track) }
        }

    }
}
