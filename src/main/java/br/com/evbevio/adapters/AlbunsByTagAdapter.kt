/*
 * Binds one horizontal row of albums. Each cell shows the title, the teachers' text, an image
 * loaded through Picasso, and a card tinted by the liked flag. A tap hands the album id to the
 * listener. Like state comes in from the owning HomeTagsAdapters: each view holder creation
 * subscribes to its observable, copies the emitted liked flag onto albums with the same id, and
 * redraws the whole row. The list shown here is the same list object the parent passes in, so
 * flags the parent writes into it show up on the next bind.
 */
package br.com.evbevio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.evbevio.R
import br.com.evbevio.model.Album
import br.com.evbevio.model.teacherToString
import com.squareup.picasso.Picasso
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class AlbunsByTagAdapter(val context: Context,
                         val albuns :  List<Album>,
                         val parentHome : HomeTagsAdapters,
                         private val listenerItemClick: OnItemClickListener):
    RecyclerView.Adapter<AlbunsByTagAdapter.ViewHolder>() {

    /**
     * Subject behind clickEvent; the parent subscribes to clickEvent right after building this
     * adapter.
     */
    val publisher =  PublishSubject.create<Album>()

    val clickEvent: Observable<Album>
        get() = publisher

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Subscribes once per created view holder, not once per adapter, so a row with several
        // cells holds several subscriptions.
        listenToParent(parentHome)
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.albuns_collections_item, parent, false))
    }
    override fun getItemCount(): Int {
        return albuns.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val album = albuns[position]
        holder.albumName.text = album.title
        holder.teacherName.text = album.teachers.teacherToString()
        printLiked(album.liked, holder)
        Picasso.get().load(album.image_url)
                .placeholder(R.drawable.default_image).fit().centerCrop()
                .into(holder.image)
        holder.albumItemContent.setOnClickListener {
            listenerItemClick.onClickItem(album.id)
        }
        // Label built from the index within this row. For example, position 3 gives
        // "albumCell{3}", and the index restarts at 0 in every row.
        holder.albumImageLayout.contentDescription = "albumCell{$position}"
    }

    /**
     * Both branches set a color, so a recycled holder never keeps the previous album's tint.
     */
    fun printLiked( liked : Boolean, holder: ViewHolder){
        if (liked){
            holder.likeLayout.setCardBackgroundColor(context.getColor(R.color.alpha_red))
        }
        else{
            holder.likeLayout.setCardBackgroundColor(context.getColor(R.color.alpha_dark))

        }
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val albumName = view.findViewById<TextView>(R.id.album_name)
        val image = view.findViewById<ImageView>(R.id.album_image)
        val teacherName = view.findViewById<TextView>(R.id.teacher_name)
        val albumItemContent = view.findViewById<ConstraintLayout>(R.id.albumItemContent)
        val albumImageLayout = view.findViewById<CardView>(R.id.album_image_layout)
        var likeLayout =  view.findViewById<CardView>(R.id.like_card_view)
    }

    interface OnItemClickListener{
        fun onClickItem(albumId: Int)
    }


    fun listenToParent(parent: HomeTagsAdapters){
        parent.observable.subscribe { albumLiked ->
            changeLikesFromOtherTag(albumLiked)
        }
    }

    /**
     * Matching is by id, so every copy of the same album in this row takes the new flag. The
     * full-list notify then rebinds every cell, which reruns printLiked.
     */
    fun changeLikesFromOtherTag(albumLiked: Album){
        for(album in albuns){
            if (albumLiked.id == album.id){
                album.liked = albumLiked.liked
            }
        }
        this.notifyDataSetChanged()
    }

}
