/*
 * Binds one row per MyAccountMenuEnum constant and routes each tap by constant. Terms and privacy
 * open a web page through Anko's browse on the stored context. The other four entries are
 * forwarded to the OnClickItemMenu callback given by the fragment. Each holder looks up its title
 * and icon views once, when the row is inflated.
 */
package br.com.evbevio.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.ui.settings.MyAccountMenuEnum.*

import org.jetbrains.anko.browse

class MyAccountMenuAdapter(val context: Context, private val onItemMenuCallBack: OnClickItemMenu) :
    RecyclerView.Adapter<MyAccountMenuAdapter.ViewHolder>() {

    /**
     * values() keeps declaration order, so reordering the enum reorders the menu, and the adapter
     * position indexes straight into this array.
     */
    private val itemsMenu = MyAccountMenuEnum.values()

    override fun getItemCount(): Int = itemsMenu.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemsMenu[position]
        holder.textViewTitle.text = item.description
        holder.imageItem.setImageResource(item.iconId)
        // The lambda captures the item bound now, so a recycled holder gets a fresh listener for
        // its new row on every bind.
        holder.view.setOnClickListener { onClickMenu(item) }

        // Holders are recycled, so the else branch must clear the description; otherwise a row
        // reused from the exit row would keep its label.
        if (item == EXIT)
            holder.view.contentDescription = EXIT.description
        else
            holder.view.contentDescription = null

    }

    private fun onClickMenu(item: MyAccountMenuEnum) {
        when (item) {
            DETAIL -> onItemMenuCallBack.onClickDetail()
            TERMS -> context.browse("https://www.audioapp.example/termos/")
            LICENCE -> onItemMenuCallBack.onClickLicenses()
            POLITICS -> context.browse("https://www.audioapp.example/privacidade/")
            CLIENT_SUPPORT -> onItemMenuCallBack.onClickClientSupport()
            EXIT -> onItemMenuCallBack.onClickLogout()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAccountMenuAdapter.ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_menu_myaccount, parent, false)
        )

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
        val imageItem: ImageView = view.findViewById(R.id.imageItem)
    }

    /**
     * Only the four in-app entries go through this interface; terms and privacy are handled inside
     * the adapter.
     */
    interface OnClickItemMenu {
        fun onClickDetail()
        fun onClickClientSupport()
        fun onClickLicenses()
        fun onClickLogout()
    }
}
