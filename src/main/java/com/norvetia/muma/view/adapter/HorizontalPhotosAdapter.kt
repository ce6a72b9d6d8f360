/*
 * Binds a horizontal strip of photo cells where each item is a local file path and an empty string
 * stands for the add slot. Each cell is sized from a 58dp base. A filled cell shows its picture
 * and a delete control that reports the cell's position to deletePhotoListener. The empty cell
 * shows a dashed placeholder instead. Tapping a filled cell opens ImageWatcherActivity on the list
 * minus any trailing empty entry, while tapping the empty cell starts ImagePickerActivity with
 * request code 6001 for the slots still free out of nine.
 */
package com.norvetia.muma.view.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class HorizontalPhotosAdapter(context: Context, datas: MutableList<String>, activity: Activity, deletePhotoListener: (Int) -> Unit) :
    CommonRecyclerViewAdapter<String>(context, datas) {
    /**
     * Image edge in pixels, where 0 means not yet computed; it is filled on the first bind and
     * then reused for every cell.
     */
    private var width = 0

    var datas = datas
    var activity = activity
    var deletePhotoListener = deletePhotoListener

    override fun convert(holder: CommonViewHolder, data: String, position: Int) {
        if (width == 0) {
            width = context.dp2px(58)
        }
        // The container is 10dp larger than the image on each axis; for example, if dp2px(58) is
        // 116 and dp2px(10) is 20, the container is 136px square and the 116px image sits 20px
        // down from its top.
        var containerParams = RelativeLayout.LayoutParams(width + context.dp2px(10), width + context.dp2px(10))
        var sizeParams = RelativeLayout.LayoutParams(width, width)
        sizeParams.topMargin = context.dp2px(10)


        val rl = holder.getView(R.id.rl_container) as RelativeLayout
        rl.layoutParams = containerParams
        val iv_photo = holder.getView(R.id.iv_item_img) as ImageView
        iv_photo.layoutParams = sizeParams
        if (data.isNotEmpty()) {
            holder.setViewVisibility(R.id.iv_add_photo, View.GONE)
            iv_photo.displayFromLocal(data)
        } else {
            holder.setViewVisibility(R.id.iv_add_photo, View.VISIBLE)
            iv_photo.setImageResource(R.drawable.icon_bg_stroke_dash_ababab)
        }

        val iv_delete = holder.getView(R.id.rl_delete) as RelativeLayout
        // Delete appears only on real photos, and the listener receives the position captured at
        // this bind.
        iv_delete.shouldVisible(data.isNotEmpty())
        iv_delete.setOnClickListener { deletePhotoListener(position) }
        holder.setOnItemClickListener {
            if (data.isNotEmpty()) {
                // A non-empty last entry means there is no add placeholder, so the whole list is
                // passed; this cast requires datas to actually be a java.util.ArrayList.
                if (datas[datas.size - 1].isNotEmpty()) {
                    ImageWatcherActivity.start(context, datas as java.util.ArrayList<String>, position)
                } else {
                    // The last entry is the placeholder, so only the first size - 1 paths are
                    // copied into a new ArrayList for the viewer.
                    ImageWatcherActivity.start(context, java.util.ArrayList(datas.subList(0, datas.size - 1)), position)
                }
            } else {
                // the empty last item is the "add" placeholder, so datas.size - 1 photos are already chosen out of 9
                ImagePickerActivity.start(activity, 6001, 9 - (datas.size - 1))
            }
        }

    }

    override fun getLayoutRes(data: String, position: Int) = R.layout.item_photos_horizontal

}
