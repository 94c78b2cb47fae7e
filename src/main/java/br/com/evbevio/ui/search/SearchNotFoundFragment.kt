/*
 * Shows a fixed not-found layout when a search finds no shelves, albums or tracks. It holds no
 * state and needs no setup, which is why initControls is empty.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment

class SearchNotFoundFragment : BaseFragment() {

    override fun initControls() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.search_not_found, container, false)


    companion object {
        fun newInstance() = SearchNotFoundFragment()
    }

}
