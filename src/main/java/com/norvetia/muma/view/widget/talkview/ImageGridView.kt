/*
 * Shows a list of image URLs as a grid of square, center-cropped cells inside a RecyclerView.
 * Callers chain setViewWidth and setData and then call create, which reads those two values once
 * to pick the column count, gap and cell side, then attaches the adapter and adds the RecyclerView
 * to this layout. The nested Adapter gives every cell that side, loads its URL and sends the
 * tapped position to the callback passed to create.
 */
package com.norvetia.muma.view.widget.talkview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration

/**
 * 宫格
 */
class ImageGridView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private var imageList: List<String> = arrayListOf<String>()
    private val recycleView = RecyclerView(context!!)
    private var viewWidth: Int = 0
    private var marginSpace: Int = 0

    private fun initView(itemClickListener: (Int) -> Unit) {
        recycleView.apply {
            // Two or fewer images get two columns; three or more get three.
            val spanCount = if (imageList.size <= 2) {
                2
            } else {
                3
            }
            layoutManager = GridLayoutManager(context, spanCount)
            // The gap is 4dp for up to two images and 2dp otherwise, converted to pixels.
            marginSpace = context.dp2px(if (imageList.size <= 2) 4 else 2)
            // The columns share the width left after the gaps between them. For example, a width
            // of 300 with three columns and a 6px gap gives (300 - 12) / 3 = 96. Integer division
            // drops any remainder, and a width still at 0 gives a side of zero or less.
            val imageWidthHeight = (viewWidth - ((spanCount - 1) * marginSpace)) / spanCount
            adapter = Adapter(context, imageWidthHeight, imageList, itemClickListener)
            // The column count passed here matches spanCount.
            addItemDecoration(SpaceItemDecoration(marginSpace, 1f, if (imageList.size <= 2) 2 else 3, 2))
        }
    }

    /**
     * Only stored. It takes effect when create runs, so call it first.
     */
    fun setViewWidth(viewWidth: Int) = apply {
        this.viewWidth = viewWidth
    }

    /**
     * Keeps a reference to the given list. Like the width, it is read when create runs.
     */
    fun setData(datas: List<String>) = apply {
        imageList = datas
    }

    /**
     * Sizing and the adapter come from the current width and data, so both must be set before this
     * call.
     */
    fun create(itemClickListener: (Int) -> Unit) = apply {
        initView(itemClickListener)
        addView(recycleView)
    }

    class Adapter(var context: Context, private val imageWidthHeight: Int, var datas: List<String>, private var itemClickListener: (Int) -> Unit)
        : RecyclerView.Adapter<CommonViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            return CommonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_view_width, parent, false), viewType)
        }

        override fun getItemCount() = datas.size

        /**
         * Width and height get the same side, and CENTER_CROP fills the square without distortion.
         * The click lambda captures the position this holder was bound at.
         */
        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val imageView = holder.getView<ImageView>(cn.jiguang.imui.R.id.image)
            val layoutParams = imageView.layoutParams
            layoutParams.width = imageWidthHeight
            layoutParams.height = imageWidthHeight
            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.displayFromInternet(datas[position])
            holder.itemView.setOnClickListener { itemClickListener(position) }
        }

    }
}
