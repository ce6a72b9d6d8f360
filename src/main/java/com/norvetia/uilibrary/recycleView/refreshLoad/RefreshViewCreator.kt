package com.norvetia.uilibrary.recycleView.refreshLoad

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * 下拉刷新的view回调接口
 */
interface RefreshViewCreator {
    /**
     * 获取下拉刷新view
     * @param context
     * @param parent
     * @return
     */
    fun getRefreshView(context: Context, parent: ViewGroup): View

    /**
     * 下拉回调
     * @param currentDragHeight   当前拖动的距离值
     * @param refreshViewHeight    刷新view的原始高度
     */
    fun onPulling(currentDragHeight: Int, refreshViewHeight: Int)

    /**
     * 刷新回调
     */
    fun onRefreshing()

    /**
     * 完成刷新回调
     * @param result  描述
     */
    fun onComplete(result: CharSequence)
}
