/*
 * Hosts a two-tab pager of the user's interactions, with a like list in the first tab and a
 * comment list in the second. initViews sets up the back button and then calls initFragment.
 * initFragment titles the tab strip, fills a FragmentAdapter with one fragment per title in order,
 * and attaches it to the ViewPager. The activity listens for page changes so that swiping the
 * pager also selects the matching tab.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.view.adapter.FragmentAdapter
import com.norvetia.muma.view.fragment.MInteractionCommentFragment
import com.norvetia.muma.view.fragment.MInteractionLikeFragment
import com.norvetia.uilibrary.GradientTabLayout
import com.norvetia.uilibrary.toolbar.CommonToolBar

/**
 * 功能:我的互动
 */
class MyInteractionActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyInteractionActivity::class.java))
        }
    }

    /**
     * Tab titles; their count sets how many fragments are created and kept alive.
     */
    private lateinit var categoryTitle: List<String>
    private lateinit var mAdapter: FragmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_my_interaction
    }

    override fun initViews() {
        findViewById<CommonToolBar>(R.id.ctb).run {
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        }
        initFragment()
    }

    /**
     * 初始化fragment
     */
    private fun initFragment() {
        categoryTitle = listOf(getString(R.string.tab_my_interaction_1), getString(R.string.tab_my_interaction_2))
        findViewById<GradientTabLayout>(R.id.tab_layout).bindViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<GradientTabLayout>(R.id.tab_layout).setTitle(categoryTitle, 0)
        mAdapter = FragmentAdapter(supportFragmentManager)
        for (i in 0..categoryTitle.size - 1) {
            // getFragment returns a new fragment for every position, so the !! does not throw
            // here.
            mAdapter.addFragment(getFragment(i)!!, categoryTitle[i])
        }
        findViewById<ViewPager>(R.id.viewPager).run {
            adapter = mAdapter
            addOnPageChangeListener(this@MyInteractionActivity)
            // Set to the page count so both fragments stay alive instead of being recreated when
            // the user swipes away.
            offscreenPageLimit = categoryTitle.size
        }
    }

    private fun getFragment(position: Int): Fragment? {
        // Position 0 is the like tab; any other position falls through to the comment tab.
        return if (position == 0) {
            MInteractionLikeFragment.newInstance()
        } else {
            MInteractionCommentFragment.newInstance()
        }
    }

    override fun onPageScrollStateChanged(p0: Int) {
    }

    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
    }

    override fun onPageSelected(p0: Int) {
        // Keeps the highlighted tab in step with the page the user swiped to.
        findViewById<GradientTabLayout>(R.id.tab_layout).getTabAt(p0)!!.select()
    }

    override fun onStateChange(state: State) {
    }

}
