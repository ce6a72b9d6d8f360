/*
 * Backs a view pager with fragments held in the order add was called. getCount follows the list's
 * size. getItem(i) returns the i-th fragment added.
 */
package com.norvetia.muma.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MainContentViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val list = ArrayList<Fragment>()

    fun add(fragment: Fragment) {
        list.add(fragment)
    }

    override fun getItem(position: Int): Fragment {
        return this.list[position]
    }

    override fun getCount(): Int {
        return list.size
    }
}
