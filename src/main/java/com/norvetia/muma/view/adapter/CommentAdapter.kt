/*
 * Lists BillCommentBean reviews with one layout for every row, filling avatar, nickname, service
 * name, date and text from each bean's evaluate object. Photo attachments appear in a nested
 * three-column grid backed by a CommentPhotosAdapter that is built afresh on each bind. When
 * special is true, the first row gets a different background from the rest.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.BillCommentBean
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class CommentAdapter(val context: Context,
                     private val list: List<BillCommentBean>,
                     private val special: Boolean = false
) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflate.inflate(R.layout.item_comment_about_teller, parent, false),viewType)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val data = list[position]

        // Both branches set a background so that a recycled holder that last showed position 0
        // does not keep the top style.
        if (position == 0 && special) {
            (holder.getView(R.id.item_view) as RelativeLayout).setBackgroundResource(R.drawable.back_comment_top)
        } else {
            (holder.getView(R.id.item_view) as RelativeLayout).setBackgroundResource(R.drawable.back_comment_top_inactive)
        }

        (holder.getView(R.id.item_icon) as ImageView).displayFromInternet("${data.evaluate.userFaceUrl}")

        // String templates render a null field as the text null rather than failing.
        holder.setText(R.id.item_name, "${data.evaluate.userNickName}")
        holder.setText(R.id.item_tite, "${data.evaluate.serviceName}")
        holder.setText(R.id.item_date,  "${data.evaluate.createTime}")
        holder.setText(R.id.item_comment,  "${data.evaluate.content}")

        val item_photo_list = holder.getView(R.id.item_photo_list) as RecyclerView

        val photosUrl = ArrayList<String>()
        // Empty extUrl values are dropped, so a comment whose extensions all lack a URL hides the
        // grid instead of showing blank cells.
        data.exts.forEach { if (it.extUrl.isNotEmpty()) photosUrl.add("${it.extUrl}") }
        if (photosUrl.isNotEmpty()) {
            item_photo_list.visible()
            val adapter = CommentPhotosAdapter(context, photosUrl)
            // The nested list is kept from taking focus in touch mode; the three grid columns
            // match the three-way width split that CommentPhotosAdapter uses for its cells.
            item_photo_list.isFocusableInTouchMode = false
            item_photo_list.layoutManager = GridLayoutManager(item_photo_list.context, 3)
            item_photo_list.adapter = adapter
        } else {
            item_photo_list.gone()
        }
    }
}
