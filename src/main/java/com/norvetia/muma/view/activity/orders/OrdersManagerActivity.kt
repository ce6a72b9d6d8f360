/*
 * Shows orders in tabs, with a ViewPager of OrdersManagerFragment pages and a row of title views,
 * one per category. initViews picks the title list from the stored role. For each title it adds a
 * fragment that carries the title in its arguments, plus a weighted tab view that moves the pager
 * when clicked. The tag extra passed through start chooses the first page shown. onPage runs for
 * that page and again on each selection, highlighting its tab and refreshing its fragment.
 */
package com.norvetia.muma.view.activity.orders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.adapter.FragmentAdapter
import com.norvetia.muma.view.fragment.OrdersManagerFragment
import kotlinx.android.synthetic.main.activity_bill_manager.*

class OrdersManagerActivity: BaseActivity(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * The default tag matches the first title in both lists, so without a tag the first page
         * opens.
         */
        fun start(context: Context, tag: String = "全部") {
            val intent = Intent(context, OrdersManagerActivity::class.java)
            intent.putExtra("tag", tag)
            context.startActivity(intent)
        }
    }

    private var tag: String = ""

    private lateinit var categoryTitle: List<String>
    private lateinit var mAdapter: FragmentAdapter

    override fun onStateChange(state: State) {
    }

    override fun parseIntent() {
        super.parseIntent()
        tag = intent.getStringExtra("tag")
    }

    override fun initViews() {
        ctb.setTitle("订单管理", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }

        // a stored role of -1 selects the five-tab layout
        val role = Preferences.getInt("key_user_role", -1)
        categoryTitle = if (role == -1) {
            listOf("全部", "待付款", "待咨询", "咨询中", "待评价")
        } else {
            listOf("全部", "待咨询", "咨询中", "已评价")
        }

        mAdapter = FragmentAdapter(supportFragmentManager)

        for (i in categoryTitle.indices) {
            mAdapter.addFragment(OrdersManagerFragment().apply {
                arguments = Bundle().apply {
                    putString("orderTitle", categoryTitle[i])
                }
            }, "$i")

            // onPage relies on the same layout, with the title TextView as child 0 and the
            // indicator as child 1.
            val linearItemView = LayoutInflater.from(this).inflate(R.layout.item_order_title, null) as RelativeLayout
            // A zero width with weight 1 splits the row equally, so each of five tabs gets a
            // fifth.
            val btnParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            btnParams.weight = 1f
            linearItemView.layoutParams = btnParams
            linearItemView.setOnClickListener {
                viewPager.setCurrentItem(i)
            }

            val textView = linearItemView.getChildAt(0) as TextView
            val item = linearItemView.getChildAt(1)
            textView.text = categoryTitle[i]
            item.gone()

            layout_title.addView(linearItemView)
        }

        viewPager.adapter = mAdapter
        viewPager.addOnPageChangeListener(this)
        // Every page is kept alive, since the adapter's count equals the number of titles.
        viewPager.offscreenPageLimit = mAdapter.count

        // A tag matching the fourth title gives index 3 in either list. A tag not in the list
        // gives -1, so the pager stays on page 0.
        val index = categoryTitle.indexOf(tag)
        if (index != -1) {
            viewPager.currentItem = index
        }
        // The listener only fires when the item changes, so an index of 0 or -1 would leave the
        // starting tab unhighlighted without this call.
        onPage(viewPager.currentItem)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        onPage(position)
    }

    // highlights the selected tab title and refreshes its page
    private fun onPage(page: Int) {
        // Tab views were added in page order, so a child's index equals its page position.
        for (index in 0 until layout_title.childCount) {
            val linearItemView = layout_title.getChildAt(index) as RelativeLayout
            val textView = linearItemView.getChildAt(0) as TextView
            val item = linearItemView.getChildAt(1)
            if (index == page) {
                textView.setTextColor(resources.getColor(R.color.consult_active))
                item.visible()
            } else {
                textView.setTextColor(resources.getColor(R.color.black_middle))
                item.gone()
            }
        }
        if (mAdapter.getItem(page) is OrdersManagerFragment) {
            (mAdapter.getItem(page) as OrdersManagerFragment).refreshData()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is one-shot: clearing it here stops later resumes from refreshing again until
        // it is set once more.
        if (Preferences.getBoolean("key_bill_refresh", false) == true) {
            if (mAdapter.getItem(viewPager.currentItem) is OrdersManagerFragment) {
                (mAdapter.getItem(viewPager.currentItem) as OrdersManagerFragment).refreshData()
            }
            Preferences.saveBoolean("key_bill_refresh", false)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_bill_manager


}
