/*
 * Pages through a list of image URLs with a counter in the title: start packs the list and a
 * starting index into the intent, parseIntent unpacks them into urls, pagerPosition and
 * currentIndex, and initViews builds the pager and counter only when a list arrived. The lazy
 * adapter reads urls on first use, so it must not be touched before parseIntent. Glide's memory
 * cache is cleared each time the screen pauses.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.bumptech.glide.Glide
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.view.adapter.ImagePagerAdapter
import com.norvetia.uilibrary.toolbar.AppBarHelper
import com.norvetia.uilibrary.toolbar.Style
import com.norvetia.uilibrary.viewpager.HackyViewPager

import java.util.ArrayList

class ImageWatcherActivity : BaseActivity() {

    override fun onStateChange(state: State) {
    }

    var urls: ArrayList<String>? = null

    private var pagerPosition: Int = 0

    /**
     * Built on first access inside initViews, taking whatever urls holds at that moment.
     */
    private val imageAdapter: ImagePagerAdapter by lazy { ImagePagerAdapter(supportFragmentManager, urls) }

    override fun initViews() {

        AppBarHelper.with(this)
                .setStatusBarStyle(Style.TRANSPARENT)
                .apply()

        if (null != urls) {
            val mViewPager = findViewById<HackyViewPager>(R.id.hvp_photo_pager)
            mViewPager.adapter = imageAdapter
            // The start index is set before the listener below is attached, so onPageSelected does
            // not write the first counter; the line after the listener sets it by hand.
            mViewPager.currentItem = pagerPosition
            mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(i: Int, v: Float, i1: Int) {

                }

                override fun onPageSelected(i: Int) {
                    // The counter is one-based, so page index 2 is shown as 3, next to the
                    // adapter's page count.
                    currentIndex = i
                    findViewById<TextView>(R.id.tv_photo_title).text = getString(R.string.viewpager_indicator, currentIndex + 1, findViewById<HackyViewPager>(R.id.hvp_photo_pager).adapter!!.count)
                }

                override fun onPageScrollStateChanged(i: Int) {

                }
            })
            // 更新下标
            findViewById<TextView>(R.id.tv_photo_title).text = getString(R.string.viewpager_indicator, pagerPosition + 1, findViewById<HackyViewPager>(R.id.hvp_photo_pager).adapter!!.count)
        }
    }

    /**
     * Tracks the selected page; it starts equal to pagerPosition and then follows onPageSelected.
     */
    var currentIndex = 0

    override fun parseIntent() {
        val intent = intent
        urls = intent.getStringArrayListExtra("image_urls")
        pagerPosition = intent.getIntExtra("image_index", 0)
        currentIndex = pagerPosition
    }

    override fun getLayoutId() = R.layout.activity_image_watcher

    override fun onPause() {
        Glide.get(this).clearMemory()
        super.onPause()
    }

    companion object {
        fun start(ctx: Context, urls: ArrayList<String>, position: Int) {
            val intent = Intent(ctx, ImageWatcherActivity::class.java)
            intent.putStringArrayListExtra("image_urls", urls)
            intent.putExtra("image_index", position)
            ctx.startActivity(intent)
        }
    }

}
