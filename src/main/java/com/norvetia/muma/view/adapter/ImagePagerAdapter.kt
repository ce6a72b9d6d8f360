/*
 * Pages through image paths, with one ImageDetailFragment per path. After setDataChange removes a
 * page, notifyDataSetChanged stores the new page count, and getItemPosition then answers
 * POSITION_NONE that many times so the pager rebuilds every live page before it returns to default
 * behaviour.
 */
package com.norvetia.muma.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.norvetia.muma.view.fragment.ImageDetailFragment

class ImagePagerAdapter(fm: FragmentManager, var fileList: ArrayList<String>?) : FragmentStatePagerAdapter(fm) {
    /**
     * Remaining number of POSITION_NONE answers owed since the last data change.
     */
    private var mChildCount = 0

    override fun getCount() = fileList?.size ?: 0

    /**
     * Only reached when count is positive, which requires fileList to be non-null.
     */
    override fun getItem(position: Int): Fragment = ImageDetailFragment.newInstance(fileList!![position])

    override fun isViewFromObject(view: View, obj: Any) = (obj as Fragment).view === view

    fun setDataChange(position: Int) {
        fileList!!.removeAt(position)
        notifyDataSetChanged()
    }

    override fun notifyDataSetChanged() {
        mChildCount = count
        super.notifyDataSetChanged()
    }

    override fun getItemPosition(obj: Any): Int {
        if (mChildCount > 0) {
            mChildCount--
            return POSITION_NONE
        }
        return super.getItemPosition(obj)
    }
}
