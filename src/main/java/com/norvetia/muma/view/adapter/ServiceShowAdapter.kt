/*
 * Displays services read-only: each row fills five text fields from one AugursProductInfo, with
 * one layout for every position and no click handling.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.norvetia.muma.R
import com.norvetia.muma.mvp.model.AugursProductInfo
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ServiceShowAdapter(val context: Context, private val list: List<AugursProductInfo>)
    : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflate.inflate(R.layout.item_service_to_choose, parent, false), viewType)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val entity = list[position]
        // Each value goes through a string template, so non-string fields such as nums and price
        // appear in their toString form without number formatting.
        holder.setText(R.id.item_type, "${entity.questionTypeStr}")
        holder.setText(R.id.item_service, "${entity.description}")
        holder.setText(R.id.item_skill, "${entity.augurTypeStr}")
        // The consult count is followed by a fixed suffix label inside the same text view.
        holder.setText(R.id.item_count, "${entity.nums}人已咨询")
        holder.setText(R.id.item_price, "${entity.price}")
    }

}
