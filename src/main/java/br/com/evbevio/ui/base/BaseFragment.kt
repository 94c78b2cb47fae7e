/*
 * Transaction helpers for fragments that work on the host activity's fragment manager, so each
 * throws once requireActivity finds no activity. replaceFragment and addFragment target
 * container_main with unnamed back-stack entries. replaceFragmentInternal targets the view with id
 * fragment. removeFragment pops the top entry. onError shows an ErrorFragment, wired to
 * onErrorListener only when one is set.
 */
package br.com.evbevio.ui.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import br.com.evbevio.R
import br.com.evbevio.ui.search.ErrorFragment

abstract class BaseFragment : Fragment(), BaseView {

    var onErrorListener: ErrorFragment.OnErrorListener? = null

    fun replaceFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.container_main, fragment)
        transaction.commitAllowingStateLoss()
    }

    fun addFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.add(R.id.container_main, fragment)
        transaction.commitAllowingStateLoss()
    }

    fun replaceFragmentInternal(fragment: Fragment) {
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.addToBackStack(fragment.javaClass.simpleName)
        // The layout must contain a view with id fragment; container_main is not used here.
        transaction.replace(R.id.fragment, fragment)
        transaction.commitAllowingStateLoss()
    }

    fun removeFragment() {
        requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onError() {
        val errorFragment = ErrorFragment.newInstance()
        onErrorListener?.let {
            errorFragment.onError = it
        }
        replaceFragment(errorFragment)
    }
}
