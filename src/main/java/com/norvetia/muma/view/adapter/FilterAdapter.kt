/*
 * Lists consult types as rounded labels, styled white on the selected background or black on the
 * unselected one, depending on each item's selected flag. A tap hands the row position to the
 * callback. The adapter never changes the selected flag itself, so the highlight changes only
 * after the caller updates the items and the rows are rebound.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.mvp.model.ConsultFilterWrapper
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class FilterAdapter(val context: Context,
                    private val list: List<ConsultFilterWrapper.ConsultResult.ConsultTypes>,
                    val onItemClickListener: (Int) -> Unit)
    : RecyclerView.Adapter<CommonViewHolder>() {
    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflate.inflate(R.layout.item_filter, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val consultType = list[position]
        holder.setText(R.id.item_content, consultType.name)
        // Both branches set background and text color, so a recycled holder never keeps the
        // previous item's style.
        if (consultType.selected) {
            holder.getView<TextView>(R.id.item_content).setBackgroundResource(R.drawable.back_filter_selected_corner30)
            holder.getView<TextView>(R.id.item_content).setTextColor(context.resources.getColor(R.color.white))
        } else {
            holder.getView<TextView>(R.id.item_content).setBackgroundResource(R.drawable.back_filter_unselected_corner30)
            holder.getView<TextView>(R.id.item_content).setTextColor(context.resources.getColor(R.color.black))
        }
        // The position is the one captured at bind time, so it is valid only while the list stays
        // unchanged.
        holder.setOnItemClickListener(View.OnClickListener {
            onItemClickListener.invoke(position)
        })
    }
}
