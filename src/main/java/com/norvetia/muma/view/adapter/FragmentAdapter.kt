/*
 * Builds ViewPager pages step by step, each with its own tab title, in the order addFragment is
 * called.
 */
package com.norvetia.muma.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments: ArrayList<Fragment> = ArrayList();
    private val titles: ArrayList<CharSequence> = ArrayList();

    /**
     * Both lists are appended together here and only here, so the title at any index belongs to
     * the fragment at that index, as getPageTitle requires.
     */
    fun addFragment(fragment: Fragment, title: CharSequence) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun getFragment() = fragments

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
