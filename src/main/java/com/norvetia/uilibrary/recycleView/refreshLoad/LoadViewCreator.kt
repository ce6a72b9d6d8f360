package com.norvetia.uilibrary.recycleView.refreshLoad

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * 下拉刷新的view回调接口
 */
interface LoadViewCreator {
    /**
     * 获取下拉刷新view
     * @param context
     * @param parent
     * @return
     */
    fun getLoadView(context: Context, parent: ViewGroup): View

    /**
     * 完成刷新回调
     * @param view  刷新view
     * @param result  描述
     */
    fun onComplete(view: View, result: CharSequence)

    /**
     * 刷新回调
     * @param view  刷新view
     */
    fun onLoading(view: View)

    /**
     * 下拉回调
     * @param view   刷新view
     * @param currentDragHeight   当前拖动的距离值
     * @param loadViewHeight    刷新view的原始高度
     */
    fun onPulling(view: View, currentDragHeight: Int, loadViewHeight: Int)
}
