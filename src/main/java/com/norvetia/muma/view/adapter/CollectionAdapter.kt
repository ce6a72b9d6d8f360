/*
 * Binds each CollectionInfo to the single item_collection layout through the shared
 * CommonRecyclerViewAdapter, showing title, target name, a cover image and a read count, and
 * reports taps on a row to the constructor callback with that row's item.
 */
package com.norvetia.muma.view.adapter

import android.content.Context

import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.mvp.model.CollectionInfo
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.text.DecimalFormat

class CollectionAdapter(context: Context,
                        val datas: List<CollectionInfo>,
                        private val itemCLickListener: (CollectionInfo) -> Unit
) : CommonRecyclerViewAdapter<CollectionInfo>(context, datas) {
    override fun getLayoutRes(data: CollectionInfo, position: Int): Int {
        return R.layout.item_collection
    }

    override fun convert(holder: CommonViewHolder, data: CollectionInfo, position: Int) {
        holder.setText(R.id.tv_collect_title, data.headLine)
        holder.setText(R.id.tv_collect_desc, data.targetName)
        holder.setImageUri(R.id.corner_topic_img) { _, img -> img.displayFromInternet(data.tartgetUrl) }
        val df = DecimalFormat("0.0")
        val sum = data.initBrowseSum + data.browseSum
        // Counts below 10000 print as they are; larger ones are divided by 10000 and shown with
        // one decimal and the 万 suffix, e.g. initBrowseSum 2000 plus browseSum 10345 gives 12345,
        // shown as 1.2万.
        holder.setText(R.id.tv_collect_details, "阅读 ${if (sum < 10000) "$sum" else "${df.format(sum / 10000f)}万"}")
        holder.setOnItemClickListener { itemCLickListener.invoke(data) }
    }
}
