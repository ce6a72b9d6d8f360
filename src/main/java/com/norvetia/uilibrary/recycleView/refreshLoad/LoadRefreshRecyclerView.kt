package com.norvetia.uilibrary.recycleView.refreshLoad

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.norvetia.uilibrary.recycleView.wrap.WrapRecyclerView

/**
 * RecyclerView with pull-to-refresh and pull-up-to-load-more. The refresh view (from a
 * [RefreshViewCreator]) sits above the first item hidden by a negative top margin and is pulled
 * into sight; the load view (from a [LoadViewCreator]) sits below the last item and is pulled up
 * by a growing bottom margin. Releasing past the view's own height starts refreshing / loading;
 * the screen ends it with onRefreshComplete / onLoadComplete.
 */
class LoadRefreshRecyclerView : WrapRecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private companion object {
        const val STATE_NORMAL = 0
        const val STATE_PULL_REFRESH = 1
        const val STATE_REFRESHING = 2
        const val STATE_PULL_LOAD = 3
        const val STATE_LOADING = 4

        /**
         * The view follows the finger at this fraction of the drag distance.
         */
        const val DRAG_RATIO = 0.4f
        const val BACK_DURATION = 200L
    }

    private var mRefreshCreator: RefreshViewCreator? = null
    private var mRefreshView: View? = null
    private var mRefreshViewHeight = 0

    private var mLoadCreator: LoadViewCreator? = null
    private var mLoadView: View? = null
    private var mLoadViewHeight = 0

    private var mState = STATE_NORMAL
    /**
     * Raw y where the current pull started; NaN while not pulling.
     */
    private var mPullStartY = Float.NaN
    private var mCurrentDrag = 0

    fun addRefreshViewCreator(creator: RefreshViewCreator) {
        mRefreshView?.let { removeHeaderView(it) }
        mRefreshCreator = creator
        val view = creator.getRefreshView(context, this)
        mRefreshViewHeight = measureHeight(view)
        setTopMargin(view, -mRefreshViewHeight)
        mRefreshView = view
        addHeaderView(view)
    }

    fun addLoadViewCreator(creator: LoadViewCreator) {
        mLoadView?.let { removeFooterView(it) }
        mLoadCreator = creator
        val view = creator.getLoadView(context, this)
        mLoadViewHeight = measureHeight(view)
        mLoadView = view
        addFooterView(view)
    }

    /**
     * Ends a refresh: reports result to the creator, then after delayMs hides the refresh view.
     */
    fun onRefreshComplete(result: CharSequence, delayMs: Long) {
        if (mState != STATE_REFRESHING) {
            return
        }
        mRefreshCreator?.onComplete(result)
        postDelayed({
            animateTopMargin(-mRefreshViewHeight)
            mState = STATE_NORMAL
        }, delayMs)
    }

    /**
     * Ends a load: reports result to the creator, then after delayMs lets the load view back.
     */
    fun onLoadComplete(result: CharSequence, delayMs: Long) {
        if (mState != STATE_LOADING) {
            return
        }
        mLoadView?.let { mLoadCreator?.onComplete(it, result) }
        postDelayed({
            animateBottomMargin(0)
            mState = STATE_NORMAL
        }, delayMs)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> mPullStartY = Float.NaN
            MotionEvent.ACTION_MOVE -> if (onPullMove(ev)) {
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulling = mState == STATE_PULL_REFRESH || mState == STATE_PULL_LOAD
                onPullRelease()
                mPullStartY = Float.NaN
                if (pulling) {
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true when the move went to pulling the refresh or load view (the list does not
     * scroll then).
     */
    private fun onPullMove(ev: MotionEvent): Boolean {
        if (mState == STATE_REFRESHING || mState == STATE_LOADING || adapter == null) {
            return false
        }
        if (mPullStartY.isNaN()) {
            mPullStartY = ev.rawY
            return false
        }
        val dy = ev.rawY - mPullStartY
        val canPullRefresh = mRefreshView != null && mState != STATE_PULL_LOAD && isAtTop()
        val canPullLoad = mLoadView != null && mState != STATE_PULL_REFRESH && !canScrollVertically(1)
        when {
            canPullRefresh && dy > 0 -> {
                startPull(ev, STATE_PULL_REFRESH)
                mCurrentDrag = (dy * DRAG_RATIO).toInt()
                setTopMargin(mRefreshView!!, mCurrentDrag - mRefreshViewHeight)
                mRefreshCreator?.onPulling(mCurrentDrag, mRefreshViewHeight)
                return true
            }
            canPullLoad && dy < 0 -> {
                startPull(ev, STATE_PULL_LOAD)
                mCurrentDrag = (-dy * DRAG_RATIO).toInt()
                setBottomMargin(mLoadView!!, mCurrentDrag)
                scrollToPosition(adapter!!.itemCount - 1)
                mLoadCreator?.onPulling(mLoadView!!, mCurrentDrag, mLoadViewHeight)
                return true
            }
            mState == STATE_PULL_REFRESH || mState == STATE_PULL_LOAD -> {
                // Pushed back past the start point: the pull ends and the list scrolls again.
                if (mState == STATE_PULL_REFRESH) setTopMargin(mRefreshView!!, -mRefreshViewHeight)
                else setBottomMargin(mLoadView!!, 0)
                mState = STATE_NORMAL
                mPullStartY = ev.rawY
                return false
            }
            else -> {
                // The list scrolls; a pull counts from where the list reaches its end.
                mPullStartY = ev.rawY
                return false
            }
        }
    }

    /**
     * The hidden refresh view is a row of its own above the top, so the top is where the first
     * content row, the one after it, starts.
     */
    private fun isAtTop(): Boolean {
        val refresh = mRefreshView ?: return false
        if (refresh.parent !== this) return false
        val first = findViewHolderForLayoutPosition(getChildLayoutPosition(refresh) + 1)?.itemView ?: return true
        return first.top >= paddingTop
    }

    private fun startPull(ev: MotionEvent, state: Int) {
        if (mState == state) {
            return
        }
        mState = state
        // Children that got the down event must not take the coming up event as a click.
        val cancel = MotionEvent.obtain(ev)
        cancel.action = MotionEvent.ACTION_CANCEL
        super.dispatchTouchEvent(cancel)
        cancel.recycle()
    }

    private fun onPullRelease() {
        when (mState) {
            STATE_PULL_REFRESH -> if (mCurrentDrag >= mRefreshViewHeight) {
                mState = STATE_REFRESHING
                animateTopMargin(0)
                mRefreshCreator?.onRefreshing()
            } else {
                mState = STATE_NORMAL
                animateTopMargin(-mRefreshViewHeight)
            }
            STATE_PULL_LOAD -> if (mCurrentDrag >= mLoadViewHeight) {
                mState = STATE_LOADING
                animateBottomMargin(0)
                mLoadView?.let { mLoadCreator?.onLoading(it) }
            } else {
                mState = STATE_NORMAL
                animateBottomMargin(0)
            }
        }
        mCurrentDrag = 0
    }

    private fun measureHeight(view: View): Int {
        if (view.layoutParams == null) {
            view.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }

    private fun setTopMargin(view: View, margin: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = margin
        view.layoutParams = params
    }

    private fun setBottomMargin(view: View, margin: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = margin
        view.layoutParams = params
    }

    private fun animateTopMargin(target: Int) {
        val view = mRefreshView ?: return
        val from = (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        ValueAnimator.ofInt(from, target).apply {
            duration = BACK_DURATION
            addUpdateListener { setTopMargin(view, it.animatedValue as Int) }
            start()
        }
    }

    private fun animateBottomMargin(target: Int) {
        val view = mLoadView ?: return
        val from = (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        ValueAnimator.ofInt(from, target).apply {
            duration = BACK_DURATION
            addUpdateListener { setBottomMargin(view, it.animatedValue as Int) }
            start()
        }
    }
}
