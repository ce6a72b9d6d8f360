/*
 * Shows three tabs backed by a ViewPager, with one child fragment per tab title. initFragment
 * builds the titles, binds the tab layout and fills the adapter once the views exist.
 * onPageSelected keeps the selected tab and the background in step with the page: the background
 * image shows only on the first page. changeToKanKan lets outside code switch to the second page.
 */
package com.norvetia.muma.view.fragment

import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.view.adapter.FragmentAdapter
import kotlinx.android.synthetic.main.fragment_kursaal.*

/**
 * A simple [Fragment] subclass.
 *
 */
class KursaalFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    // Sets the starting tab and page; page changes in this fragment do not update it.
    private var currentIndex = 0
    private lateinit var categoryTitle: List<String>
    private lateinit var mAdapter: FragmentAdapter

    override fun getLayoutRes(): Int = R.layout.fragment_kursaal

    override fun initViews(view: View) {
        initFragment()
    }

    private fun initFragment() {
        categoryTitle = listOf(
          getString(R.string.tab_kursaal_1), getString(R.string.tab_kursaal_2), getString(R.string.tab_kursaal_3)
        )
        tab_layout.bindViewPager(viewPager)
        tab_layout.setTitle(categoryTitle, currentIndex, true)
        // The child manager makes the tab fragments belong to this fragment rather than to the
        // activity.
        val fm = childFragmentManager
        mAdapter = FragmentAdapter(fm)
        // getFragment returns null for any index above 2, so the title list and its when branches
        // must stay the same length, or the force-unwrap throws.
        for (i in categoryTitle.indices) {
            val fragment = getFragment(i)
            mAdapter.addFragment(fragment!!, categoryTitle[i])
        }
        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(this)
        // Keeping every page offscreen means none of the three tab fragments is torn down while
        // swiping.
        viewPager.offscreenPageLimit = categoryTitle.size
        viewPager.currentItem = currentIndex
    }

    // Returns without effect when the pager view is absent or the fragment is not added. Otherwise
    // it selects index 1, the second tab.
    fun changeToKanKan() {
        if (viewPager != null) {
            if (mAdapter == null || !isAdded) return
            val vp = viewPager
            vp.currentItem = 1
        }

    }

    private fun getFragment(index: Int): Fragment? {
        return when (index) {
            0 -> KursaalTab1Fragment()
            1 -> KursaalTab2Fragment()
            2 -> KursaalTab3Fragment()
            else -> null
        }
    }

    override fun onPageScrollStateChanged(p0: Int) {
    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

    }

    override fun onPageSelected(p0: Int) {
        // The page index must be a valid tab position, or the force-unwrap throws.
        tab_layout.getTabAt(p0)!!.select()
        if (p0 == 0) {
            iv_daodao_bg.visible()
            ll_container.setBackgroundColor(Color.TRANSPARENT)
        } else {
            iv_daodao_bg.gone()
            ll_container.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onStateChange(state: State) {

    }
}
