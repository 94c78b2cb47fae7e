/*
 * Shows album search results as a list. Each cell gets the title, the teachers' text, and a
 * Picasso-loaded image with a placeholder, and a tap passes the album id to the supplied listener.
 * Unlike the tag rows, it carries no like state and no subjects, so binding is all a cell needs.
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
import br.com.evbevio.model.Album
import br.com.evbevio.model.teacherToString
import com.squareup.picasso.Picasso

class SearchAlbumsAdapter(
    private val context: Context,
    private val albums: List<Album>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<SearchAlbumsAdapter.ViewHolder>() {

    /**
     * Only the id is delivered, so a handler needing more of the album must look it up itself.
     */
    interface OnItemClickListener {
        fun onClickItem(albumId: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.search_albums_item, parent, false))
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val album = albums[position]
        holder.albumName.text = album.title
        holder.teacher_name.text = album.teachers.teacherToString()
        // fit() sizes the request to the image view's measured bounds and centerCrop() fills them,
        // cropping the overflow. The placeholder shows until the load finishes.
        Picasso.get().load(album.image_url)
            .placeholder(R.drawable.default_image).fit().centerCrop()
            .into(holder.image)
        // Same label scheme as the tag rows, so the first result is "albumCell{0}".
        holder.albumItemContent.contentDescription = "albumCell{$position}"
        holder.albumItemContent.setOnClickListener {
            onItemClickListener.onClickItem(album.id)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val albumItemContent = view.findViewById<LinearLayout>(R.id.albumItemContent)
        val albumName = view.findViewById<TextView>(R.id.album_name)
        val teacher_name = view.findViewById<TextView>(R.id.teacher_name)
        var image = view.findViewById<ImageView>(R.id.album_image)
    }
}
