/*
 * Wraps one RecyclerView row and offers chainable setters that find child views by id. Every
 * setter goes through getView, which calls findViewById once per id and then serves the view from
 * a SparseArray cache, so later binds of a recycled row skip the tree search. Image loading is
 * left to a function the caller supplies.
 */
package com.norvetia.uilibrary.recycleView.common

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class CommonViewHolder(itemView: View, val viewType: Int) :
    RecyclerView.ViewHolder(itemView) {
    //使用SparseArray进行view的缓存
    private val mViews = SparseArray<View>()

    /**
     * 文本设置
     *
     *
     * 1.通过mViews获取view的引用，存在即取出，不存在findViewById
     * 2.设置内容text
     * 3.返回辅助对象，便于下次链式调用
     *
     * @param viewId
     * @param text
     */
    fun setText(viewId: Int, text: CharSequence): CommonViewHolder {
        val view = getView<TextView>(viewId)
        view.text = text
        return this
    }

    /**
     * 通过mViews获取view的引用，存在即取出，不存在findViewById
     *
     * @param viewId
     * @param <T>
     * @return
    </T> */
    fun <T : View> getView(viewId: Int): T {
        var view = mViews[viewId]
        // On a cache miss the view is searched for under itemView and stored for later calls.
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // The generic cast is unchecked, so asking for the wrong view class fails with a
        // ClassCastException where the caller uses the result.
        return view as T
    }

    /**
     * 按钮/控件 显隐
     *
     * @param viewId
     * @param visibility
     */
    fun setViewVisibility(viewId: Int, visibility: Int): CommonViewHolder {
        val view = getView<View>(viewId)
        view.visibility = visibility
        return this
    }

    /**
     * imageview设置资源图，不同尺寸资源图
     *
     *
     * ！！！禁止使用该方法处理本地SD网络图片等
     *
     * @param viewId
     * @param drawableRes
     */
    fun setImageResource(viewId: Int, @DrawableRes drawableRes: Int): CommonViewHolder {
        val view = getView<ImageView>(viewId)
        view.setImageResource(drawableRes)
        return this
    }

    /**
     * viewHolder 点击监听
     *
     * @param listener
     */
    fun setOnItemClickListener(listener: View.OnClickListener) {
        // The listener attaches to the whole row, not to a child view; calling again replaces the
        // previous listener.
        itemView.setOnClickListener(listener)
    }

    /**
     * viewHolder 长按监听
     *
     * @param listener
     */
    fun setOnItemLongClickListener(listener: View.OnLongClickListener) {
        itemView.setOnLongClickListener(listener)
    }

    /**
     * 暂定使用接口实现图片加载
     *
     * @param viewId      容器viewid
     * @param imageLoader 图片加载接口
     * @return
     */
    fun setImageUri(viewId: Int, imageLoader: (Context, image: ImageView) -> Unit): CommonViewHolder {
        val view = getView<ImageView>(viewId)
        val context = view.context
        // The loader receives the image view's own context, so callers need not keep one.
        imageLoader.invoke(context, view)
        return this
    }

}
