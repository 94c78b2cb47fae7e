/*
 * Shows the static search_start_now layout. It has no controls, so initControls does nothing and
 * the fragment holds no state.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment

class SearchEmptyFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.search_start_now, container, false)
    }

    override fun initControls() {

    }

    companion object {
        /**
         * Takes no arguments and sets none, so every instance starts the same.
         */
        fun newInstance(): SearchEmptyFragment {
            return SearchEmptyFragment()
        }
    }

}
