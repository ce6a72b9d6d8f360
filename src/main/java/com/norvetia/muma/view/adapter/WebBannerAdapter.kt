/*
 * Shows a list of image URLs as banner items in item_image rows, loading each image from the
 * network and reporting the tapped item's index to the supplied callback.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class WebBannerAdapter(val context: Context, private var datas: List<String>,private val clickListener: ((Int) -> Unit)) : RecyclerView.Adapter<CommonViewHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view = mInflater.inflate(R.layout.item_image,parent,false)
        return CommonViewHolder(view,viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        // The item count equals datas.size, so position is always below the size and index equals
        // position. An empty list yields no rows, so the modulo never divides by zero.
        val index = position % datas.size

        // The id comes from the cn.jiguang.imui resource class, so item_image must contain a view
        // with that id.
        var view :ImageView = holder.getView(cn.jiguang.imui.R.id.image)
        if (datas[index] != null) {
            view.displayFromInternet(datas[index])
        }

        view.setOnClickListener {
            // The callback receives the data index rather than the view, so the caller can look up
            // the matching URL.
            clickListener.invoke(index)
        }

    }

}
