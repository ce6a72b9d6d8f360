/*
 * Adapts a list to RecyclerView rows, leaving each subclass to pick a layout per item and to fill
 * the holder. The layout resource that getLayoutRes returns also serves as the view type, so
 * onCreateViewHolder can inflate the type directly. onBindViewHolder then hands the item at that
 * position to convert.
 */
package com.norvetia.uilibrary.recycleView.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class CommonRecyclerViewAdapter<T>(val context: Context, private val mList: List<T>) :
    RecyclerView.Adapter<CommonViewHolder>() {
    private var mRecyclerView: RecyclerView? = null

    override fun getItemViewType(position: Int): Int {
        // Items that share a layout share a view type, so they can reuse each other's recycled
        // holders.
        return getLayoutRes(mList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        if (mRecyclerView == null) {
            mRecyclerView = parent as RecyclerView
        }
        val view = LayoutInflater.from(context).inflate(viewType, parent, false)
        return CommonViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        convert(holder, mList[position], position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * 绑定holder
     *
     * @param holder
     * @param data
     * @param position
     */
    abstract fun convert(holder: CommonViewHolder, data: T, position: Int)

    /**
     * 返回item的type
     *
     * @param data
     * @param position
     * @return
     */
    protected abstract fun getLayoutRes(data: T, position: Int): Int
}
