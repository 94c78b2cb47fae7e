/*
 * Hosts the library tab. When the view is created, it marks the third bottom-navigation item as
 * checked, sets MainActivity's status bar color and removes toolbar translucency. initControls
 * then swaps in LibraryOptionsFragment through replaceFragment. newInstance ignores both of its
 * parameters and attaches an empty argument bundle.
 */
package br.com.evbevio.ui.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity

import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlin.jvm.JvmStatic

class LibraryFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = LibraryFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bottom navigation lives in the activity layout, so the lookup goes through
        // requireActivity. Index 2 is the third menu item, and getItem throws if the menu has
        // fewer items.
        requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.apply {
            getItem(2).isChecked = true
        }

        // The cast throws if the host activity is not MainActivity.
        requireActivity().apply {
            (this as MainActivity).changeStatusBarColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_theme
                )
            )
            removeToolbarTranslucent()
        }

        initControls()
    }

    override fun initControls() {
        replaceFragment(LibraryOptionsFragment.newInstance())
    }
}
