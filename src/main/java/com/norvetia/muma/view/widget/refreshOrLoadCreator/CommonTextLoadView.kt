/*
 * Supplies the pull-up load footer for a list. getLoadView inflates the layout and caches its text
 * view, which onPulling, onLoading and onComplete then update. Each status string passes through
 * disContent with needShowText, and subclasses implement doLoading.
 */
package com.norvetia.muma.view.widget.refreshOrLoadCreator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.disContent
import com.norvetia.muma.extension.inVisible
import com.norvetia.muma.extension.visible
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadViewCreator

abstract class CommonTextLoadView(private val needShowText: Boolean = true) : LoadViewCreator {

    /**
     * Assigned only in getLoadView, so the other methods fail on this lateinit if they run before
     * it.
     */
    private lateinit var mTvLoading: TextView

    override fun getLoadView(context: Context, parent: ViewGroup): View {
        val loadView = LayoutInflater.from(context).inflate(R.layout.include_load_more, parent, false)
        mTvLoading = loadView.findViewById(R.id.tv_loading) as TextView
        return loadView
    }

    override fun onPulling(view: View, currentDragHeight: Int, loadViewHeight: Int) {
        mTvLoading.visible()
        var content = "上拉加载更多"
        // Once the drag reaches the footer's full height, the prompt switches from pull-up to
        // release text.
        if (currentDragHeight >= loadViewHeight) {
            content = "松开加载更多"
        }
        mTvLoading.text = disContent(content, needShowText, "")
    }

    override fun onLoading(view: View) {
        mTvLoading.text = disContent("正在加载中...", needShowText, "")
        // The loading text is set before the subclass hook runs.
        doLoading()
    }

    abstract fun doLoading()

    override fun onComplete(view: View, result: CharSequence) {
        // An empty result falls back to the default completion text.
        val content = if (result.isNotEmpty()) {
            result.toString()
        } else {
            "加载完成"
        }
        mTvLoading.text = disContent(content, needShowText, "")
        // onPulling makes the text visible again on the next drag.
        mTvLoading.inVisible()
    }

    fun setText(tip: String){
        // Writes the tip directly, without the disContent call used elsewhere.
        mTvLoading.text = tip
    }
}
