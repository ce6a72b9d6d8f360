/*
 * Lists message types in a RecyclerView, each row showing a type name, a description and an icon
 * loaded through displayFromInternet. A tap hands the whole MessageBean to the callback. Any null
 * name, description or icon is skipped, leaving that view as it was. datas is a public var, so a
 * caller can swap it.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.mvp.model.MsgTypeWrapper
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class MsgTypeAdapter(context: Context, var datas: List<MsgTypeWrapper.MessageBean>,
                     var itemClickListener: (MsgTypeWrapper.MessageBean) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val itemView = mInflater.inflate(R.layout.item_msg_type, parent, false)
        return CommonViewHolder(itemView, viewType)
    }

    // The last two entries are not shown once there are more than two
    override fun getItemCount(): Int = if (datas.size > 2) datas.size - 2 else datas.size

    /**
     * Positions run only up to getItemCount minus one. With five entries, binding reads indices 0
     * to 2, and entries 3 and 4 are never bound. With two or fewer, every entry is bound.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val message = datas[position]
        message.msgType.name?.let { holder.setText(R.id.tv_msg_type_name, it) }
        message.description?.let { holder.setText(R.id.tv_msg_type_description, it) }
        message.msgType.icon?.let {
            val typeView = holder.getView(R.id.iv_msg_type) as ImageView
            typeView.displayFromInternet(it)
        }
        // The listener closes over this bind's bean, so the callback gets the object itself rather
        // than a position.
        holder.setOnItemClickListener(View.OnClickListener {
            itemClickListener.invoke(message)
        })
    }
}
