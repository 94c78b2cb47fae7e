/*
 * Shows the library menu; tapping an entry logs an event and hands either the offline or the
 * favorited albums fragment to replaceFragment. onViewCreated first runs initControls, which
 * caches the hosting MainActivity and wires both click listeners. It then uses that cached
 * activity to check the third bottom navigation item, tint the status bar and call
 * removeToolbarTranslucent.
 */
package br.com.evbevio.ui.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.ACESSOU_FAVORITOS
import br.com.evbevio.util.ACESSOU_OFFLINE
import br.com.evbevio.util.logEvent

import com.google.android.material.bottomnavigation.BottomNavigationView

class LibraryOptionsFragment : BaseFragment() {

    /**
     * Stays null until initControls runs. The fragment must sit in a MainActivity, or the cast
     * there throws.
     */
    private var mainActivity: MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the lines below, which reach mainActivity through safe calls and would
        // silently do nothing while it is null.
        initControls()
        mainActivity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.menu?.getItem(2)?.isChecked = true
        mainActivity?.changeStatusBarColor(ContextCompat.getColor(requireContext(), R.color.blue_theme))
        mainActivity?.removeToolbarTranslucent()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String = "", param2: String = "") = LibraryOptionsFragment()
    }

    override fun initControls() {
        mainActivity = requireActivity() as MainActivity
        configureOfflineClick()
        configureFavoritesClick()
    }

    private fun configureOfflineClick() {
        // Reads the inflated view, so this only works from onViewCreated onward.
        view!!.findViewById<ConstraintLayout>(R.id.viewOffline).setOnClickListener {
            logEvent(ACESSOU_OFFLINE)
            replaceFragment(
                AlbumsOfflineFragment.newInstance())
        }
    }

    private fun configureFavoritesClick() {
        view!!.findViewById<ConstraintLayout>(R.id.favorite).setOnClickListener{
            logEvent(ACESSOU_FAVORITOS)
            replaceFragment(
                AlbumsFavoritedFragment.newInstance())
        }
    }
}
