/*
 * Shows the account screen. Once the view exists, it recolours the host's status bar and toolbar,
 * checks the fourth bottom-navigation item, fills the version label and attaches a vertical menu
 * list. The list's adapter calls back into this fragment for its in-app entries. Each callback
 * asks the host to open another fragment or to log out. Every host call casts requireActivity() to
 * MainActivity, so hosting this fragment in any other activity makes those casts throw
 * ClassCastException.
 */
package br.com.evbevio.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.search.ErrorFragment
import br.com.evbevio.util.DESLOGOU
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.logout

import com.google.android.material.bottomnavigation.BottomNavigationView

class MyAccountFragment : BaseFragment(), ErrorFragment.OnErrorListener, MyAccountMenuAdapter.OnClickItemMenu {

    companion object {
        fun newInstance(): MyAccountFragment = MyAccountFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initControls reads views through requireView(), which only works once onCreateView has
        // returned a view, so it is called here rather than in onCreateView.
        initControls()
    }

    override fun initControls() {

        val colorBlueTheme = ContextCompat.getColor(requireContext(), R.color.blue_theme)
        (requireActivity() as MainActivity).changeStatusBarColor(colorBlueTheme)
        (requireActivity() as MainActivity).removeToolbarTranslucent()

        val bottomNav: BottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation)
        // getItem is zero-based, so index 3 is the fourth bottom-navigation item; this checks it
        // by hand so the bar matches the screen shown.
        val menuItem = bottomNav.menu.getItem(3)
        menuItem.isChecked = true

        val textViewVersionApp: TextView = requireView().findViewById(R.id.textViewVersionApp)
        textViewVersionApp.text = "Versão do app:1.0.36"

        configureMenu()
    }

    private fun configureMenu() {
        val rv: RecyclerView = requireView().findViewById(R.id.recyclerMenu)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Passing this as the callback routes menu taps to the onClick overrides below; a new
        // adapter is built each time the view is created.
        rv.adapter = MyAccountMenuAdapter(requireContext(), this)
    }

    override fun tryAgain() {
    }

    override fun onClickDetail() {
        (requireActivity() as MainActivity).openFragment(AccountDetailFragment())
    }


    override fun onClickClientSupport() {
        (requireActivity() as MainActivity).openFragment(ClientSupportFragment())
    }

    override fun onClickLicenses() {
        (requireActivity() as MainActivity).openFragment(LicencesFragment())
    }

    override fun onClickLogout() {
        logEvent(DESLOGOU)
        (requireActivity() as MainActivity).logout()
    }

}
