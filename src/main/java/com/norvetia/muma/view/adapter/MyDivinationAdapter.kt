/*
 * Shows a list of divination records in a RecyclerView. Each row shows the question, its type
 * name, a colour strip and a formatted creation time. A tap passes the record to the callback.
 * Every field is rewritten on each bind, so recycled rows carry nothing over from earlier items.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvetia.muma.R
import com.norvetia.muma.extension.getTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.UserTarotListWrapper
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class MyDivinationAdapter(val context: Context, private val list: List<UserTarotListWrapper.UserTarotInfo>,
                          private val clickItemListener: (UserTarotListWrapper.UserTarotInfo) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflate: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val itemView = mInflate.inflate(R.layout.item_single_divination_layout, parent, false)
        return CommonViewHolder(itemView, viewType)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = list[position]
        holder.setText(R.id.tv_divination_question, bean.questionName)
        holder.setText(R.id.tv_divination_question_type, bean.questionTypeName)
        (holder.getView(R.id.view_rgb_flag) as View).setBackgroundColor(Color.parseColor(bean.rgb))
        // createTime is first converted to a long by getTimeLong, and that long is what
        // getTimeFormat turns into the displayed text.
        holder.setText(R.id.tv_divination_time, getTimeFormat(getTimeLong(bean.createTime)))

        holder.setOnItemClickListener(View.OnClickListener {
            clickItemListener(bean)
        })
    }
}
