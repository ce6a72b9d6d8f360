/*
 * Shows image paths in a grid with one square cell per path and lets the user pick up to maxNum of
 * them in order. selectedImages holds the picks in the order they were made. A cell's badge shows
 * its 1-based place in that list. Tapping the badge adds or removes the path, notifies
 * onItemListener, and rebinds every cell so the remaining badges renumber. Tapping the picture
 * opens a preview of that path.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class FileSelectAdapter(
    var context: Context,
    var datas: MutableList<String>,
    hasedSelected: MutableList<String>,
    var maxNum: Int = 9
) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Order matters: the index of a path here, plus one, is the number drawn on its badge.
     */
    var selectedImages: MutableList<String> = mutableListOf()

    //图片block size
    var width = 0

    /**
     * The preselected paths are copied into this adapter's own list, so later picks change only
     * selectedImages.
     */
    init {
        this.selectedImages.addAll(hasedSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(
                mInflater.inflate(
                        R.layout.item_file_select_image,
                        parent,
                        false
                ), viewType
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        holder.setViewVisibility(R.id.iv_item_file_select_content, View.GONE)
        val data = datas[position]

        // The cell size is computed on the first bind and reused after that. For example, if
        // dp2px(16) gives 48 on a 1080-pixel-wide screen, each cell is (1080 - 48) / 4 = 258
        // pixels square.
        if (width == 0) {
            val metrics = holder.itemView.context.resources.displayMetrics
            val screenWidth = metrics.widthPixels
            width = (screenWidth - context.dp2px(16)) / 4
        }

        (holder.getView(R.id.iv_item_file_select_img) as ImageView).layoutParams =
                RelativeLayout.LayoutParams(width, width).apply {
                    // The margins are re-applied on each bind because a new LayoutParams replaces
                    // the old one every time.
                    topMargin = context.dp2px(4)
                    leftMargin = context.dp2px(2)
                    rightMargin = context.dp2px(2)
                }

        // Paths ending in "gif" skip asBitmap, so Glide can load them as animated drawables, with
        // all disk caching enabled.
        if (data.endsWith("gif")) {
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(holder.itemView.context)
                    .load(data)
                    .apply(options)
                    .into((holder.getView(R.id.iv_item_file_select_img) as ImageView))
        } else {

            // Other images are decoded as bitmaps resized to the cell size.
            val options = RequestOptions().override(width, width)
            Glide.with(holder.itemView.context)
                    .asBitmap()
                    .load(data)
                    .apply(options)
                    .into((holder.getView(R.id.iv_item_file_select_img) as ImageView))
        }

        (holder.getView(R.id.iv_item_file_select_flag) as TextView).setOnClickListener {
            // A second tap on a selected cell deselects it and clears its badge.
            if (selectedImages.contains(data)) {
                (holder.getView(R.id.iv_item_file_select_flag) as TextView).also { textView ->
                    (holder.getView(R.id.iv_select_flag) as ImageView).isSelected = false
                    textView.text = ""
                    selectedImages.remove(data)
                    onItemListener?.onItemRemove(data)
                }
            } else {
                // When maxNum picks already exist, the tap is refused and only onReachToMax is
                // called.
                if (selectedImages.size == maxNum) {
                    onItemListener?.onReachToMax()
                } else {
                    selectedImages.add(data)
                    (holder.getView(R.id.iv_item_file_select_flag) as TextView).also { textView ->
                        (holder.getView(R.id.iv_select_flag) as ImageView).isSelected = true
                        // A new pick is appended, so its number is the new list size. With two
                        // picks, the third tap shows "3".
                        textView.text = "${selectedImages.size}"
                        onItemListener?.onItemAdd(data)
                    }
                }
            }
            // Rebinding every cell makes the badges after a removed pick shift down. For example,
            // removing pick 1 of 3 turns the others into 1 and 2.
            notifyDataSetChanged()
        }

        (holder.getView(R.id.iv_item_file_select_img) as ImageView).setOnClickListener {
            // The preview opens only when a select listener is set, and it shows just this one
            // path.
            if (onItemListener != null) {
                ImageWatcherActivity.start(holder.itemView.context, arrayListOf(data), 0)
            }
        }

        (holder.getView(R.id.iv_item_file_select_flag) as TextView).also {
            // This runs on every bind, so recycled cells drop stale badges and selected cells get
            // their current order number.
            if (selectedImages.isNotEmpty() && selectedImages.contains(data)) {
                (holder.getView(R.id.iv_select_flag) as ImageView).isSelected = true
                // The loop scans selectedImages for this path and sets the badge to its index plus
                // one.
                for (i in 0 until (selectedImages.size)) {
                    if (data == selectedImages[i]) {
                        it.text = "${i + 1}"
                    }
                }
            } else {
                (holder.getView(R.id.iv_select_flag) as ImageView).isSelected = false
                it.text = ""
            }
        }
    }

    //item中的图片点击监听
    var onItemClickListener: OnImageItemClickListener? = null

    interface OnImageItemClickListener {
        fun onItemClick(url: String)
    }

    //item中的序号监听
    var onItemListener: OnImageItemSelectListener? = null
    //item中的移除或添加监听

    interface OnImageItemSelectListener {
        /**
         * onItemAdd and onItemRemove get the path after selectedImages has already changed.
         * onReachToMax fires only on a refused add.
         */
        fun onItemAdd(url: String)
        fun onItemRemove(url: String)
        fun onReachToMax()
    }

    companion object {
        const val TYPE_IMAGE = 1

        const val TYPE_VIDEO = 2
    }
}
