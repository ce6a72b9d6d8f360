/*
 * Shows local videos as a four-column grid of thumbnails, each with a badge for picking it.
 * selectedImages keeps the picked videos in the order they were picked, starting from the list
 * passed in. Tapping a badge removes the video, refuses it once maxNum are picked, or adds it, and
 * reports each case to onItemListener. Every row is then rebound so each badge shows its current
 * 1-based place in the selection. Tapping a thumbnail opens VideoPlayerActivity, but only while a
 * select listener is set.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.activity.general.VideoPlayerActivity
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class FileVideoSelectAdapter(
        var context: Context,
        var datas: List<LocalVideoModel>,
        hasedSelected: List<LocalVideoModel>,
        var maxNum: Int = 1
) : RecyclerView.Adapter<CommonViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Pick order matters, because index + 1 is the number drawn on the badge; contains and remove
     * depend on LocalVideoModel equality.
     */
    var selectedImages: MutableList<LocalVideoModel> = mutableListOf()
    /**
     * Cell side in pixels, where 0 means not yet measured; once set, it is reused for every later
     * bind.
     */
    var width = 0

    var onItemListener: OnVideoItemSelectListener? = null
    var onItemClickListener: OnVideoItemClickListener? = null

    init {
        this.selectedImages.addAll(hasedSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view = mInflater.inflate(R.layout.item_file_select_image, parent, false)
        return CommonViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        holder.setViewVisibility(R.id.play_btn_2, View.GONE)
        val data = datas[position]

        // Four square cells per row, computed once from the screen width
        if (width == 0) {
            // For example, if the screen is 1080 px wide and 16 dp is 48 px, each cell is (1080 -
            // 48) / 4 = 258 px square.
            width = (holder.itemView.context.resources.displayMetrics.widthPixels - dp2px(context, 16)) / 4
        }
        holder.getView<ImageView>(R.id.iv_item_file_select_img)
                .layoutParams = RelativeLayout.LayoutParams(width, width).apply {
            topMargin = dp2px(context, 4)
            leftMargin = dp2px(context, 2)
            rightMargin = dp2px(context, 2)
        }
        // Side margins that center the 25 dp play button in the cell: with width 258 and 25 dp =
        // 75 px, each margin is (258 - 75) / 2 = 91 px.
        val btnWidth = (width - dp2px(context, 25)) / 2
        val paramsNew = RelativeLayout.LayoutParams(dp2px(context, 25), width)
        paramsNew.rightMargin = btnWidth
        paramsNew.leftMargin = btnWidth
        holder.getView<ImageView>(R.id.play_btn_2).layoutParams = paramsNew
        // The override decodes the thumbnail at cell size rather than at full video frame size.
        Glide.with(holder.itemView.context)
                .asBitmap()
                .load(data.url)
                .apply(RequestOptions().override(width, width))
                .into(holder.getView(R.id.iv_item_file_select_img))

        holder.getView<TextView>(R.id.iv_item_file_select_flag).setOnClickListener {
            if (selectedImages.contains(data)) {
                holder.getView<TextView>(R.id.iv_item_file_select_flag).apply {
                    this.isSelected = false
                    this.text = ""
                    this@FileVideoSelectAdapter.selectedImages.remove(data)
                }
                onItemListener?.onVideoItemRemove(data)
            } else {
                // The cap is checked only when adding, so with maxNum 1 and one video already
                // picked, a tap on another badge only calls onVideoReachToMax.
                if (selectedImages.size == maxNum) {
                    onItemListener?.onVideoReachToMax()
                } else {
                    selectedImages.add(data)
                    holder.getView<TextView>(R.id.iv_item_file_select_flag).apply {
                        this.isSelected = true
                        this.text = "${this@FileVideoSelectAdapter.selectedImages.size}"
                    }
                    onItemListener?.onVideoItemAdd(data)
                }
            }
            // Every row is rebound because removing one video shifts the badge number of each
            // video picked after it, and those can sit in other rows.
            notifyDataSetChanged()

        }

        holder.getView<ImageView>(R.id.iv_item_file_select_img).setOnClickListener {
            if (onItemListener != null) {
                VideoPlayerActivity.start(this.context, data.url)
            }
        }

        // Show the 1-based selection order on selected items
        holder.getView<TextView>(R.id.iv_item_file_select_flag).apply {
            // Holders are recycled, so the badge is reset on every bind rather than keeping a
            // previous item's state.
            if (selectedImages.isEmpty() || !selectedImages.contains(data)) {
                this.isSelected = false
                this.text = ""
            } else {
                this.isSelected = true
                // Finds this item's place in the selection; with the selection [A, B], binding B
                // shows "2".
                for (i in 0 until selectedImages.size) {
                    if (data == selectedImages[i])
                        this.text = "${i + 1}"
                }
            }
        }
        // The play button is hidden at the start of the bind and shown again only after layout and
        // badge state are set.
        holder.setViewVisibility(R.id.play_btn_2, View.VISIBLE)
    }

    /**
     * Lets the host track the selection and react when the cap is hit.
     */
    interface OnVideoItemSelectListener {
        fun onVideoItemAdd(model: LocalVideoModel)
        fun onVideoItemRemove(model: LocalVideoModel)
        fun onVideoReachToMax()
    }

    interface OnVideoItemClickListener {
        fun onItemClick(model: LocalVideoModel)
    }

}
