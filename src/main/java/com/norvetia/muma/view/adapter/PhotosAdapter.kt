/*
 * Shows a three-column grid of local photo paths, where an empty string marks the "add photo"
 * cell. Each bind sizes the cell, shows either the photo or the add placeholder, and shows or
 * hides the delete button. Tapping a photo opens ImageWatcherActivity with the filled paths only.
 * Tapping the empty cell opens ImagePickerActivity with the number of photos still allowed.
 * Deletion is passed back to the owner through deletePhotoListener with the bound position.
 */
package com.norvetia.muma.view.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class PhotosAdapter(context: Context,
                    var datas: MutableList<String>,
                    var activity: Activity,
                    var fromTarot: Boolean = false,
                    var deletePhotoListener: (Int) -> Unit) : CommonRecyclerViewAdapter<String>(context, datas) {

    /**
     * Cell side length in pixels; it is worked out on the first bind and then reused for every
     * later bind.
     */
    private var width = 0

    override fun getLayoutRes(data: String, position: Int): Int {
        return R.layout.item_photos
    }

    override fun convert(holder: CommonViewHolder, data: String, position: Int) {
        // Screen width minus 15dp on each side and 2dp per cell gap, split three ways. Example: on
        // a 1080px screen at density 3, (1080 - 90 - 12) / 3 = 326px.
        if (width == 0) {
            width = (holder.itemView.context.resources.displayMetrics.widthPixels - dp2px(context, 15) * 2 -
                    dp2px(context, 2) * 2) / 3
        }
        val params = RelativeLayout.LayoutParams(width, width)
        params.topMargin = dp2px(context, 2)
        params.leftMargin = dp2px(context, 1)
        params.rightMargin = dp2px(context, 1)
        holder.getView<RelativeLayout>(R.id.rl_container).layoutParams = params
        val imageView = holder.getView<ImageView>(R.id.iv_item_img).apply {
            layoutParams = params
        }
        if (data.isNotEmpty()) {
            holder.setViewVisibility(R.id.iv_add_photo, View.GONE)
            imageView.displayFromLocal(data)
        } else {
            holder.setViewVisibility(R.id.iv_add_photo, View.VISIBLE)
            imageView.setImageResource(R.drawable.icon_bg_stroke_dash_ababab)
        }
        // With fromTarot the delete button is always hidden. Otherwise it shows only for real
        // photos, so the add cell never gets one.
        if (fromTarot) {
            holder.getView<RelativeLayout>(R.id.rl_delete).gone()
        } else {
            holder.getView<RelativeLayout>(R.id.rl_delete).apply { shouldVisible(data.isNotEmpty()) }.setOnClickListener {
                deletePhotoListener(position)
            }
        }
        holder.setOnItemClickListener(View.OnClickListener {
            if (data.isNotEmpty()) {
                // A non-empty last entry means there is no add placeholder, so the whole list is
                // shown. Otherwise the trailing placeholder is dropped before the list is passed
                // on.
                if (datas[datas.size - 1].isNotEmpty()) {
                    ImageWatcherActivity.start(context, datas as ArrayList<String>, position)
                } else {
                    // A size of 2 is one photo plus the placeholder, so that one path is shown at
                    // index 0.
                    if (datas.size == 2) {
                        val list = arrayListOf(data)
                        ImageWatcherActivity.start(context, list, 0)
                    } else {
                        val list = datas.subList(0, datas.size - 1).toList() as ArrayList<String>
                        ImageWatcherActivity.start(context, list, position)
                    }
                }
            } else {
                // Filled entries are size minus the placeholder. Example: 3 photos plus the
                // placeholder gives 9 - 3 = 6 more picks allowed.
                ImagePickerActivity.start(activity, 6001, 9 - (datas.size - 1))
            }
        })
    }

}
