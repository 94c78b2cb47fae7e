/*
 * Lists recent search strings; tapping a row hands that row's text back through OnClickSearchItem.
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

class SearchRecentAdapter(
    private val context: Context,
    private val suggestions: MutableList<String>,
    private val clickSearchItem: OnClickSearchItem
) : RecyclerView.Adapter<SearchRecentAdapter.ViewHolder>() {

    interface OnClickSearchItem {
        fun clickSearchItem(textSearch: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.search_recent_item, parent, false))
    }

    override fun getItemCount(): Int = suggestions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recenteSearch = suggestions[position]
        holder.textViewSuggestion.text = recenteSearch

        // The click captures the string bound at this moment, so a recycled holder reports its
        // current text rather than an earlier one.
        holder.searchRecentView.setOnClickListener {
            clickSearchItem.clickSearchItem(recenteSearch)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textViewSuggestion = view.findViewById<TextView>(R.id.textViewSuggestion)
        val searchRecentView = view.findViewById<ConstraintLayout>(R.id.search_recent_view)


    }


}
