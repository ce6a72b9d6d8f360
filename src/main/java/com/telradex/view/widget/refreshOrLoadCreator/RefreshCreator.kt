/*
 * Supplies the header of a pull-to-refresh list. While the user drags, it rotates the pull icon in
 * proportion to the drag. While refreshing, it runs block and spins the second icon. On
 * completion, it stops the spin after a delay and shows a success toast. getRefreshView must run
 * first because it fills the lateinit views, and onComplete requires a prior onRefreshing because
 * that is what creates mAnimRefresh.
 */
package com.telradex.view.widget.refreshOrLoadCreator

import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.uilibrary.recycleView.refreshLoad.RefreshViewCreator

class RefreshCreator(val block: () -> Unit) : RefreshViewCreator {
    private lateinit var mContext: Context
    private lateinit var mIvRefreshPull: ImageView
    private lateinit var mIvRefreshPush: ImageView
    private lateinit var mTvRefreshState: TextView
    private lateinit var mAnimRefresh: ObjectAnimator

    override fun getRefreshView(context: Context, parent: ViewGroup): View {
        mContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.rvc_refresh, parent, false)
        mIvRefreshPull = view.findViewById(R.id.iv_refresh_state_pull)
        mIvRefreshPush = view.findViewById(R.id.iv_refresh_state_push)
        mTvRefreshState = view.findViewById(R.id.tv_refresh_tip)
        return view
    }

    override fun onPulling(currentDragHeight: Int, refreshViewHeight: Int) {
        mIvRefreshPush.gone()
        mIvRefreshPull.visible()
        mTvRefreshState.text = mContext.getString(R.string.refresh_pull_tex)
        // Float division keeps fractions. For example, a 60 px drag on a 120 px header gives 180
        // degrees, and a full-height drag gives one whole turn.
        mIvRefreshPull.rotation = 360 * (currentDragHeight.toFloat() / refreshViewHeight)
    }

    override fun onRefreshing() {
        // block runs before the icons swap, so the caller's load starts at once.
        block()
        mIvRefreshPush.visible()
        mIvRefreshPull.gone()
        mTvRefreshState.text = mContext.getString(R.string.refresh_push_tex)
        // A new animator is built on each refresh. A repeatCount of -1 repeats 500 ms turns until
        // onComplete cancels it.
        mAnimRefresh = ObjectAnimator.ofFloat(mIvRefreshPush, "rotation", 0f, 360f)
        mAnimRefresh.apply {
            duration = 500
            repeatCount = -1
            start()
        }
    }

    override fun onComplete(result: CharSequence) {
        // The spinner runs for another 500 ms, one full turn, before it is cancelled and the toast
        // appears.
        mIvRefreshPush.postDelayed({
            mAnimRefresh.cancel()
            mContext.toast(mContext.getString(R.string.refresh_success))
        }, 500)
    }
}
