/*
 * Serves pages from a fixed fragment list, so the page count is the list size and getItemPosition
 * keeps the pager's default behaviour.
 */
package br.com.evbevio.util.widget

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class SignupPageAdapter(fragmentManager: FragmentManager, val fragments: List<Fragment>) : FragmentStatePagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getItemPosition(item: Any): Int = super.getItemPosition(item)
}
