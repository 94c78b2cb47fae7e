/*
 * Lists tag collections vertically. Each collection gets its title, its own horizontal
 * AlbunsByTagAdapter row, and two taps that open SeeAllAlbumsFragment for that collection's id. It
 * also relays like state between rows: anything a row's clickEvent emits is first written into
 * every matching album across all collections, then re-emitted on observable, which each row
 * adapter listens to through listenToParent. The context must be a MainActivity, because both tap
 * handlers cast it to one.
 */
package br.com.evbevio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evbevio.R
import br.com.evbevio.model.Album
import br.com.evbevio.model.Data
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.EqualSpacingItemDecoration
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HomeTagsAdapters (val context: Context,
                        val tagCollections : MutableList<Data>,
                        private val listenerItemClick: AlbunsByTagAdapter.OnItemClickListener
): RecyclerView.Adapter<HomeTagsAdapters.ViewHolder>() {

    /**
     * Fan-out point for like changes; rows subscribe to it through observable.
     */
    val publishSubject = PublishSubject.create<Album>()

    val observable: Observable<Album>
        get() = publishSubject

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.tags_informations_item, parent, false))
    }

    override fun getItemCount(): Int {
        return tagCollections.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val collection = tagCollections[position]
        holder.tagname.text = collection.title
        // A fresh row adapter is built on every bind, including rebinds of recycled holders. It
        // receives collection.albums itself, so both adapters work on the same Album objects.
        var adapter = AlbunsByTagAdapter(context, collection.albums, this, listenerItemClick)
        holder.albuns.also {
            it.setHasFixedSize(true)
        }
        holder.albuns.also {
            it.setHasFixedSize(true)
        }
        holder.albuns.also {
            it.setItemViewCacheSize(20)
        }
        holder.albuns.setDrawingCacheEnabled(true)
        holder.albuns.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        holder.albuns.adapter = adapter
        holder.albuns.layoutManager = LinearLayoutManager(holder.albuns.context, LinearLayoutManager.HORIZONTAL, false)
        // The count check keeps a recycled row from stacking another spacing decoration each time
        // it is rebound.
        if (holder.albuns.itemDecorationCount == 0) holder.albuns.addItemDecoration(EqualSpacingItemDecoration(16, EqualSpacingItemDecoration.HORIZONTAL))

        // Writing the flag into the shared data before emitting means rows refreshed by the
        // emission already see it in every collection.
        adapter.clickEvent.subscribe { album ->
            checkIfSomeAlbumWasChecked(album)
            publishSubject.onNext(album)
        }

        holder.see_all.setOnClickListener {
            (context as MainActivity).openFragment(
                    SeeAllAlbumsFragment.newInstance(collection.id))
        }
        holder.see_all.contentDescription = "shelfCell{$position}"

        holder.tag_view.setOnClickListener {
            (context as MainActivity).openFragment(
                SeeAllAlbumsFragment.newInstance(collection.id))
        }
    }

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view){
        val tagname = view.findViewById<TextView>(R.id.tagName)
        val albuns = view.findViewById<RecyclerView>(R.id.albuns_collections)
        val see_all = view.findViewById<TextView>(R.id.see_all)
        val tag_view = view.findViewById<ConstraintLayout>(R.id.tag_view)
    }

    /**
     * Copies the flag onto every album in every collection whose id matches. With no match nothing
     * changes, and this method itself triggers no redraw.
     */
    fun checkIfSomeAlbumWasChecked(album: Album){

        for(collection in this.tagCollections){
            for(collectionAlbum in collection.albums){
                if (album.id == collectionAlbum.id){
                    collectionAlbum.liked = album.liked
                }
            }
        }
    }
}
