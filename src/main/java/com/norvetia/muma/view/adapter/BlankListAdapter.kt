/*
 * Shows a list of users with name, avatar, star sign and sex icon, plus a delete control on each
 * row that passes that user's userId to deleteBlankListListener. The adapter never changes list
 * itself, so removing entries and notifying the adapter happen outside it.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.mvp.model.BlankListWrapper
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class BlankListAdapter(val context: Context, private val list: MutableList<BlankListWrapper.BlankListInfo>, private val deleteBlankListListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val v = mInflate.inflate(R.layout.item_blank_list, parent, false)
        return CommonViewHolder(v, viewType)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val item = list[position]

        val nickName = item.nickName
        // Nickname, face and horoscope are bound only when not null.
        if (nickName != null) {
            holder.setText(R.id.tv_user_name, nickName)
        }

        val face = item.face
        if (face != null) {
            holder.getView<ImageView>(R.id.user_profile).displayFromInternet(face)
        }

        val horoscope = item.horoscope
        if (horoscope != null) {
            // Appends 座 to the horoscope text.
            holder.setText(R.id.tv_user_constellation, "$horoscope" + "座")
        }

        val sex = item.sex
        // A sex of 1 selects the male icon; any other value, including 0, gets the female icon.
        holder.setImageResource(R.id.item_sex, if (item.sex == 1) R.drawable.icon_sex_man else R.drawable.icon_sex_women)

        holder.getView<TextView>(R.id.tv_delete_blank_list).setOnClickListener {
            // The listener receives the user's id, not the adapter position.
            deleteBlankListListener(item.userId)
        }


    }

}
