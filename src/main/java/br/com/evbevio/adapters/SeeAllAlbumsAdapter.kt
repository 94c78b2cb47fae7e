/*
 * Binds a list of albums to RecyclerView rows. Each row shows the album title, the album's
 * teachers as a single string, and the cover image loaded by Picasso. onCreateViewHolder inflates
 * see_all_albums_item, and the ViewHolder caches its four views. onBindViewHolder fills them for a
 * position and sends a row tap to OnItemClickListener with that album's id.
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

class SeeAllAlbumsAdapter(val context: Context,
                          val albuns: List<Album>,
                          private val listenerItemClick: OnItemClickListener) :
        RecyclerView.Adapter<SeeAllAlbumsAdapter.ViewHolder>() {

    interface OnItemClickListener{
        /**
         * The implementation receives only the id of the tapped album, not the Album itself.
         */
        fun onClickItem(albumId: Int)
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val albumItemContent: LinearLayout = view.findViewById(R.id.albumItemContent)
        val albumName: TextView = view.findViewById(R.id.album_name)
        val teacher_name: TextView = view.findViewById(R.id.teacher_name)
        var image: ImageView = view.findViewById(R.id.album_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.see_all_albums_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount() = albuns.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val album = albuns[position]
        holder.albumName.text = album.title
        // The subtitle text is whatever the teacherToString extension produces for the album's
        // teachers.
        holder.teacher_name.text = album.teachers.teacherToString()
        // The placeholder stays until the cover loads, then fit() and centerCrop() fill the
        // ImageView and crop the overflow.
        Picasso.get().load(album.image_url).placeholder(R.drawable.default_image).fit().centerCrop().into(holder.image)
        holder.albumItemContent.setOnClickListener {
            listenerItemClick.onClickItem(album.id)
        }
        // Labels each row with its index, such as albumCell{3} for the fourth album.
        holder.albumItemContent.contentDescription = "albumCell{${position}}"
    }
}
