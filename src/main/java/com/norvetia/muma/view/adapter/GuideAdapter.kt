/*
 * Shows guide pages as ViewPager slides, one ImageView per drawable resource id in datas, loaded
 * through Glide.
 */
package com.norvetia.muma.view.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

class GuideAdapter(val datas: List<Int>) : PagerAdapter() {

    override fun getCount(): Int = datas.size

    /**
     * Each page object is the ImageView itself, so it is compared by identity.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(container.context)
        Glide.with(container.context)
                .asBitmap().load(datas[position])
                .into(view)
        // FIT_START scales the image to fit and pins it to the top-left of the page.
        view.scaleType = ImageView.ScaleType.FIT_START
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the ImageView returned by instantiateItem, so the container holds only live
        // pages.
        container.removeView(`object` as View)
    }


}
