/*
 * Binds a list of search-result shelves to RecyclerView rows, one row per shelf, showing the shelf
 * title and a divider line. onCreateViewHolder inflates search_shelves_item, and the ViewHolder
 * looks up the title, container and divider views once. onBindViewHolder fills those views for a
 * position. Tapping the title or the whole row opens SeeAllAlbumsFragment for that shelf's id
 * through MainActivity.
 */
package br.com.evbevio.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.model.SearchResultShelves
import br.com.evbevio.ui.album.SeeAllAlbumsFragment
import br.com.evbevio.ui.main.MainActivity

class SearchShelvesAdapter(private val context: Context,
                           private val searchResultShelves: List<SearchResultShelves>) :
        RecyclerView.Adapter<SearchShelvesAdapter.ViewHolder>(){

    class ViewHolder(val view : View): RecyclerView.ViewHolder(view){
        val textViewTitleShelve: TextView = view.findViewById(R.id.textViewTitleShelve)
        val shelvesView: ConstraintLayout = view.findViewById(R.id.shelves_view)
        val line: View = view.findViewById(R.id.view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.search_shelves_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount() = searchResultShelves.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shelf = searchResultShelves[position]
        holder.textViewTitleShelve.text = shelf.title
        // The title and the container get the same handler, so a tap anywhere on the row opens the
        // shelf. The cast requires the adapter's context to be a MainActivity.
        holder.textViewTitleShelve.setOnClickListener {
            (context as MainActivity).openFragment(SeeAllAlbumsFragment.newInstance(shelf.id))
        }
        holder.shelvesView.contentDescription = "shelfCell{${position}}"
        holder.shelvesView.setOnClickListener {
            (context as MainActivity).openFragment(SeeAllAlbumsFragment.newInstance(shelf.id))
        }
        // The divider is hidden only on the last row: with three shelves, positions 0 and 1 show
        // it and position 2 hides it. The VISIBLE branch is needed because a recycled holder keeps
        // whatever visibility its previous row set.
        holder.line.visibility = if (position == searchResultShelves.size-1) View.GONE else View.VISIBLE
    }

}
