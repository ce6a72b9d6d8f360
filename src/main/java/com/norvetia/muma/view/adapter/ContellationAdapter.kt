/*
 * Shows two parallel string arrays as rows of item_contellation: list fills item_name and listData
 * fills item_text at the same index. The row whose index equals selection gets the highlighted
 * style. A click passes the row position to the callback. updateSelection only stores the new
 * index, so rows are restyled only when the caller triggers a rebind.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ContellationAdapter(val context: Context,
                          private val list: Array<out String>,
                          private val listData: Array<out String>,
                          private var selection: Int,
                          private val onItemClickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder = CommonViewHolder(mInflate.inflate(R.layout.item_contellation, parent, false), viewType)

    /**
     * Nothing is redrawn here; the old and new rows change only after the adapter is notified.
     */
    fun updateSelection(position: Int) {
        selection = position
    }

    /**
     * The count comes from list alone, so listData must be at least as long, or binding throws an
     * index error.
     */
    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        // All three style properties are set in both branches because recycled holders keep the
        // previous row's look.
        if (selection == position) {
            holder.getView<TextView>(R.id.item_name).setTextColor(context.resources.getColor(R.color.white))
            holder.getView<TextView>(R.id.item_name).setBackgroundResource(R.drawable.back_contellation_selected)
            holder.getView<TextView>(R.id.item_text).setTextColor(context.resources.getColor(R.color.consult_active))
        } else {
            holder.getView<TextView>(R.id.item_name).setTextColor(context.resources.getColor(R.color.black))
            holder.getView<TextView>(R.id.item_name).setBackgroundResource(R.drawable.back_contellation_unselected)
            holder.getView<TextView>(R.id.item_text).setTextColor(context.resources.getColor(R.color.black))
        }

        holder.setText(R.id.item_name, list[position])
        holder.setText(R.id.item_text, listData[position])
        // The position captured at bind time is what the callback receives.
        holder.setOnItemClickListener(View.OnClickListener { onItemClickListener.invoke(position) })
    }
}
