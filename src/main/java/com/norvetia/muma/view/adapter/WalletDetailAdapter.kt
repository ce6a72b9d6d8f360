/*
 * A RecyclerView adapter that lists wallet entries from a list the caller owns, inflating
 * item_wallet for every row. Binding writes each entry's name and creation time as text. The state
 * label shows only when finishStatus is not 1. The amount gets "+" for changeType 1 and "-" for
 * changeType 2, and is left blank for any other type.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.WalletDetail
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class WalletDetailAdapter(val context: Context, private val list: MutableList<WalletDetail>) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate: LayoutInflater = LayoutInflater.from(this.context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        var view = mInflate.inflate(R.layout.item_wallet, parent, false)
        return CommonViewHolder(view, viewType)
    }

    override fun getItemCount(): Int {
        // The count reads the caller's mutable list directly, so the caller must notify the
        // adapter after changing that list.
        return list.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        var walletDetail = list[position]
        holder.setText(R.id.item_name, walletDetail.name.toString())
        holder.setText(R.id.item_time, walletDetail.createTime.toString())

        when {
            // Both branches set visibility explicitly because row views are recycled and would
            // otherwise keep the previous entry's state.
            walletDetail.finishStatus != 1 -> holder.getView<TextView>(R.id.item_state).visible()
            else -> holder.getView<TextView>(R.id.item_state).gone()
        }

        when {
            walletDetail.changeType == 1 -> holder.setText(R.id.item_expense, "+"+walletDetail.changeMoney)
            walletDetail.changeType == 2 -> holder.setText(R.id.item_expense, "-"+walletDetail.changeMoney)
            else -> holder.setText(R.id.item_expense, "")
        }
    }
}
