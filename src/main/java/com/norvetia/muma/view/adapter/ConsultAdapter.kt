/*
 * Shows a list of AugursInfo entries as rows built from item_consult_list, one row per entry. Each
 * row gets an image, several text fields and an online badge. The badge's background and text
 * colour depend on whether the entry's online value is "1". Clicking a row passes that entry's
 * userId, not its position, to the callback. The list is read on every bind, and the row count
 * always matches its current size.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.mvp.model.AugursInfo
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ConsultAdapter(val context: Context,
                     private val list: List<AugursInfo>,
                     private val onItemClickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    /**
     * The inflater is created once from the constructor context and reused for every row that
     * onCreateViewHolder builds.
     */
    private val mInflate = LayoutInflater.from(context)

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; viewType is forwarded to
     * the holder unchanged.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder = CommonViewHolder(mInflate.inflate(R.layout.item_consult_list, parent, false), viewType)

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val data = list[position]
        holder.getView<ImageView>(R.id.item_img).displayFromInternet(data.faceUrl.toString())
        holder.setText(R.id.item_consult_constellation, data.horoscope.toString())
        holder.setText(R.id.item_consult_name, data.nickName.toString())
        holder.setText(R.id.item_consult_online, data.onlineStr.toString())
        // The subtitle joins majorTypeStr and tags with a single space through a string template.
        holder.setText(R.id.item_consult_name_sub, "${data.majorTypeStr} ${data.tags}")
        // nums is followed by a fixed suffix, so a value of 12 becomes "12" plus that suffix.
        holder.setText(R.id.item_consult_count, "${data.nums}人已咨询")
        holder.setText(R.id.item_consult_score, "${data.score}分")
        holder.setText(R.id.item_consult_fee, data.price.toString())
        holder.setText(R.id.item_consult_description, data.sentence.toString())

        // Both branches set the background and the colour because holders are recycled; setting
        // only one would keep the previous row's badge style. Only the exact string "1" counts as
        // online, and any other value, null included, takes the offline style.
        when (data.online) {
            "1" -> {
                holder.getView<TextView>(R.id.item_consult_online).setBackgroundResource(R.drawable.back_constellation_consult_online)
                holder.getView<TextView>(R.id.item_consult_online).setTextColor(context.resources.getColor(R.color.consult_active))
            }
            else -> {
                holder.getView<TextView>(R.id.item_consult_online).setBackgroundResource(R.drawable.back_constellation_consult_offline)
                holder.getView<TextView>(R.id.item_consult_online).setTextColor(context.resources.getColor(R.color.white))
            }
        }

        // The lambda captures data, so the click reports the userId of the entry bound here.
        holder.setOnItemClickListener(View.OnClickListener {
            onItemClickListener.invoke(data.userId)
        })
    }
}
