/*
 * Serves a fixed list of fragments to a ViewPager; FragmentStatePagerAdapter may destroy and
 * restore off-screen fragment state.
 */
package com.norvetia.muma.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class FragPagerAdapter(fm: FragmentManager?,var list:List<Fragment>) : FragmentStatePagerAdapter(fm) {

    override fun getItem(p0: Int): Fragment {
        return list[p0]
    }

    override fun getCount(): Int {
        return list.size
    }

}
