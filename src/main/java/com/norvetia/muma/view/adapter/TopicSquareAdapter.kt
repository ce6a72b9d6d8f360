/*
 * Binds each topic in the square list to the item_topic_square row, giving the first three
 * positions a rank badge and hiding it for the rest. convert fills in the publish time, title,
 * description, network image and a read/discussion count line, then hands the tapped item to the
 * caller's click lambda. Counts of 10000 or more are shown in units of 万 with one decimal place.
 */
package com.norvetia.muma.view.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder
import java.text.DecimalFormat

/**
 * 广场话题
 */
class TopicSquareAdapter(context: Activity, datas: List<TopicInfo>, var itemCLickListener: (TopicInfo) -> Unit) :
        CommonRecyclerViewAdapter<TopicInfo>(context, datas) {

    override fun convert(holder: CommonViewHolder, data: TopicInfo, position: Int) {
        val ivFlag = holder.getView(R.id.iv_topic_flag) as ImageView
        // Positions 0 to 2 each get their own drawable. The else branch hides the flag so that a
        // recycled row that once held a top-three item does not keep its badge.
        if (position <= 2) {
            ivFlag.visible()
            when (position) {
                0 -> ivFlag.displayFromLocal(R.drawable.icon_topic1)
                1 -> ivFlag.displayFromLocal(R.drawable.icon_topic2)
                2 -> ivFlag.displayFromLocal(R.drawable.icon_topic3)
            }
        } else {
            ivFlag.gone()
        }

        holder.setText(R.id.tv_topic_publish_time, getTimeLong(data.startTime).getRecentTimeFormat())
        holder.setText(R.id.tv_topic_title, data.name)
        holder.setText(R.id.tv_topic_desc, data.description)
        holder.setImageUri(R.id.corner_topic_img) { _, img ->
            img.displayFromInternet(data.imageUrl)
        }


        // The "0.0" pattern keeps exactly one decimal place. For example, 12345 / 10000f = 1.2345
        // is shown as "1.2".
        val df = DecimalFormat("0.0")

        // The read count is initClick plus clickSum. For example, 300 + 9800 = 10100 crosses the
        // 10000 threshold and shows as "1.0万", while 9999 is printed as is. The discussion count
        // uses talkSum with the same rule.
        holder.setText(R.id.tv_topic_details, "阅读 ${if (data.initClick + data.clickSum < 10000) {
            data.initClick + data.clickSum
        } else ("${df.format((data.initClick + data.clickSum) / 10000f)}万")}  |  " +
                "讨论 ${if (data.talkSum < 10000) {
                    data.talkSum
                } else ("${df.format(data.talkSum / 10000f)}万")}")

        holder.setOnItemClickListener(View.OnClickListener {
            itemCLickListener.invoke(data)

        })

    }

    override fun getLayoutRes(data: TopicInfo, position: Int): Int = R.layout.item_topic_square

}
