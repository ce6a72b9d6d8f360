/*
 * Shows a list of purchasable services as one text item each, highlighting entries whose selected
 * flag is set and reporting taps by adapter position through the supplied callback.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.mvp.model.AugursProductInfo
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ServiceAdapter(val context: Context, private val list: List<AugursProductInfo>, private val onItemClickListener: (position: Int) -> Unit)
    : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflate.inflate(R.layout.item_service_to_purchase, parent, false), viewType)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val entity = list[position]
        holder.setText(R.id.item_content, entity.description)
        // Styling is recomputed from entity.selected on every bind, so both branches must set
        // background and text color; otherwise a recycled view would keep the previous item's
        // look.
        if(entity.selected) {
            (holder.getView(R.id.item_content) as TextView).setBackgroundResource(R.drawable.back_solid_consult_active_corner30)
            (holder.getView(R.id.item_content) as TextView).setTextColor(context.resources.getColor(R.color.white))
        } else {
            (holder.getView(R.id.item_content) as TextView).setBackgroundResource(R.drawable.back_solid_white_corner30)
            (holder.getView(R.id.item_content) as TextView).setTextColor(context.resources.getColor(R.color.black))
        }
        // The callback receives the position captured at bind time; this adapter never toggles
        // selected itself, so a highlight change shows only once the flags change and the item is
        // rebound.
        holder.setOnItemClickListener(View.OnClickListener {
            onItemClickListener.invoke(position)
        })
    }

}
