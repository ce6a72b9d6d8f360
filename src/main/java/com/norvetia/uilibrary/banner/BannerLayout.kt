/*
 * Shows the adapter's items as horizontal pages in an inner RecyclerView, with a snap helper
 * stopping each scroll on one page. A main-thread Handler reposts the auto-play runnable every
 * interval while the view is attached, and touches pause and restart it. The shown page is tracked
 * in mCurrentPosition. It is updated by the scroll listener when scrolling stops and by the jump
 * back to the first page, and each change is passed to the indicator listener.
 */
package com.norvetia.uilibrary.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Banner: the pages of a RecyclerView adapter side by side, one page at a time, turning to the
 * next page every few seconds (after the last comes the first again). The indicator listener gets
 * the shown page counted from 1 whenever it changes.
 */
class BannerLayout : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private companion object {
        const val AUTO_PLAY_INTERVAL = 4000L
    }

    private val mRecyclerView = RecyclerView(context)
    private val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * The main looper makes the runnable run on the UI thread, together with the RecyclerView it
     * scrolls.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var mIndicatorListener: ((Int) -> Unit)? = null
    private var mCurrentPosition = 0
    /**
     * True only between attach and detach; restartAutoPlay posts only while it is true, so the
     * loop does not run for a detached banner.
     */
    private var mAttached = false

    private val mAutoPlay = object : Runnable {
        override fun run() {
            val count = mRecyclerView.adapter?.itemCount ?: 0
            if (count > 1) {
                // Example: with 3 items and page 2 showing, next is (2 + 1) % 3 = 0, so the banner
                // jumps back to the first page instead of scrolling back through the others.
                val next = (mCurrentPosition + 1) % count
                if (next == 0) {
                    mRecyclerView.scrollToPosition(0)
                    // The jump is reported here directly rather than being left to the scroll
                    // listener.
                    onPageSelected(0)
                } else {
                    mRecyclerView.smoothScrollToPosition(next)
                }
            }
            // Reposts itself even when there are fewer than two pages, so turning starts by itself
            // once the adapter has more items.
            mHandler.postDelayed(this, AUTO_PLAY_INTERVAL)
        }
    }

    init {
        mRecyclerView.layoutManager = mLayoutManager
        mRecyclerView.overScrollMode = OVER_SCROLL_NEVER
        PagerSnapHelper().attachToRecyclerView(mRecyclerView)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Snapping leaves a single page in full view once scrolling stops; NO_POSITION
                    // means no page is fully visible, and nothing is reported.
                    val position = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                    if (position != RecyclerView.NO_POSITION) {
                        onPageSelected(position)
                    }
                }
            }
        })
        addView(mRecyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        mRecyclerView.adapter = adapter
        // Reset without calling the listener, so the indicator is not told about the return to the
        // first page.
        mCurrentPosition = 0
        restartAutoPlay()
    }

    fun addCustomIndicatorListener(listener: (Int) -> Unit) {
        mIndicatorListener = listener
    }

    private fun onPageSelected(position: Int) {
        // The listener hears only of changes, with the page counted from 1.
        if (position != mCurrentPosition) {
            mCurrentPosition = position
            mIndicatorListener?.invoke(position + 1)
        }
    }

    private fun restartAutoPlay() {
        // Removing first keeps at most one post of the runnable pending.
        mHandler.removeCallbacks(mAutoPlay)
        if (mAttached) {
            mHandler.postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // No automatic turn while the user holds or drags a page.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> mHandler.removeCallbacks(mAutoPlay)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> restartAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAttached = true
        restartAutoPlay()
    }

    override fun onDetachedFromWindow() {
        mAttached = false
        // Stops the loop, so the handler no longer posts for a view that has left the window.
        mHandler.removeCallbacks(mAutoPlay)
        super.onDetachedFromWindow()
    }
}
