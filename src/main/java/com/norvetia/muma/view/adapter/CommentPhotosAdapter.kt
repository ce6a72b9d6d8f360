/*
 * Shows comment photo paths as equal square cells, all using item_photos, and opens
 * ImageWatcherActivity with the whole list and the tapped index. The cell size is computed on the
 * first bind and reused for every later row.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.gone
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

/**
 * 评论图片列表适配器
 */
class CommentPhotosAdapter(context: Context, datas: List<String>) : CommonRecyclerViewAdapter<String>(context, datas) {

    private var width = 0
    var datas: List<String>

    init {
        this.datas = datas
    }

    override fun getLayoutRes(data: String, position: Int): Int {
        return R.layout.item_photos
    }


    override fun convert(holder: CommonViewHolder, data: String, position: Int) {
        // Screen width minus 115dp and two 2dp gaps, split three ways; e.g. 1080px wide at density
        // 3 gives (1080 - 345 - 12) / 3 = 241px per side.
        if (width == 0) width = (holder.itemView.context.resources.displayMetrics.widthPixels -
                context.dp2px(115) - context.dp2px(2) * 2) / 3

        // The square params get a 2dp top margin and 1dp side margins, and the same params are
        // then applied to the image view.
        val relativeLayoutParams = RelativeLayout.LayoutParams(width, width)
        relativeLayoutParams.topMargin = context.dp2px(2)
        relativeLayoutParams.leftMargin = context.dp2px(1)
        relativeLayoutParams.rightMargin = context.dp2px(1)
        (holder.getView(R.id.rl_container) as RelativeLayout).layoutParams = relativeLayoutParams

        val imageLayoutParams = holder.getView(R.id.iv_item_img) as ImageView
        imageLayoutParams.layoutParams = relativeLayoutParams

        // Only a non-empty path hides iv_add_photo and loads the image; otherwise those views keep
        // their layout defaults.
        if (data.isNotEmpty()) {
            holder.setViewVisibility(R.id.iv_add_photo, View.GONE)
            (holder.getView(R.id.iv_item_img) as ImageView).displayFromLocal(data)
        }

        (holder.getView(R.id.tv_jump_top) as RelativeLayout).gone()

        holder.setOnItemClickListener { ImageWatcherActivity.start(context, datas as ArrayList<String>, position) }
    }
}
