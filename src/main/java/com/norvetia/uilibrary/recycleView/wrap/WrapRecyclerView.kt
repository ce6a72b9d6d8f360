/*
 * Puts every adapter behind a WrapRecyclerAdapter and keeps its own lists of the added headers,
 * footers and empty view. Each add or remove goes both to these lists and to the current wrap
 * adapter. setAdapter replays the lists into each new wrap adapter, so the added views carry over
 * to later adapters.
 */
package com.norvetia.uilibrary.recycleView.wrap

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

/**
 * RecyclerView whose adapter is wrapped in a [WrapRecyclerAdapter], so headers, footers and an
 * empty-data view can be added. Views added before setAdapter are kept and added once it is set.
 */
open class WrapRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mWrapAdapter: WrapRecyclerAdapter? = null
    private val mPendingHeaders = mutableListOf<View>()
    private val mPendingFooters = mutableListOf<View>()
    private var mPendingEmptyView: View? = null

    @Suppress("UNCHECKED_CAST")
    override fun setAdapter(adapter: Adapter<*>?) {
        // The previous wrap adapter is released before it is replaced or cleared.
        mWrapAdapter?.unregisterAdapterDataObserver()
        if (adapter == null) {
            mWrapAdapter = null
            // The lists are kept, so a later adapter gets the same views again.
            super.setAdapter(null)
            return
        }
        // An adapter that is already a WrapRecyclerAdapter is used as it is, not wrapped a second
        // time.
        val wrapAdapter = adapter as? WrapRecyclerAdapter
                ?: WrapRecyclerAdapter(adapter as Adapter<ViewHolder>)
        mWrapAdapter = wrapAdapter
        super.setAdapter(wrapAdapter)
        mPendingHeaders.forEach { wrapAdapter.addHeaderView(it) }
        mPendingFooters.forEach { wrapAdapter.addFooterView(it) }
        mPendingEmptyView?.let { wrapAdapter.addEmptyDataView(it) }
        // Runs after the views are replayed, and again whenever the layout manager changes, since
        // it is given this view.
        wrapAdapter.adjustSpanSize(this)
    }

    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        mWrapAdapter?.adjustSpanSize(this)
    }

    fun addHeaderView(view: View) {
        // The list holds each view once, but a repeated call is still passed on to the wrap
        // adapter.
        if (!mPendingHeaders.contains(view)) {
            mPendingHeaders.add(view)
        }
        mWrapAdapter?.addHeaderView(view)
    }

    fun addFooterView(view: View) {
        if (!mPendingFooters.contains(view)) {
            mPendingFooters.add(view)
        }
        mWrapAdapter?.addFooterView(view)
    }

    fun removeHeaderView(view: View) {
        mPendingHeaders.remove(view)
        mWrapAdapter?.removeHeaderView(view)
    }

    fun removeFooterView(view: View) {
        mPendingFooters.remove(view)
        mWrapAdapter?.removeFooterView(view)
    }

    /**
     * Shown (as the last header) while the adapter has no items.
     */
    fun addEmptyDataView(emptyDataView: View) {
        // A new empty view replaces the one kept before.
        mPendingEmptyView = emptyDataView
        mWrapAdapter?.addEmptyDataView(emptyDataView)
    }
}
