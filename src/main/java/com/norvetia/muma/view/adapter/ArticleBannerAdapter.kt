/*
 * Binds the items of an article banner carousel. Each item shows the image URL from datas and the
 * headline from heads at the same index, and a click on the image passes that index to
 * clickListener. The two lists are parallel, and heads is read at every index that datas produces.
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
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ArticleBannerAdapter(val context: Context, private var datas: MutableList<String>, private var heads: MutableList<String>, private val clickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private var mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val v = mInflater.inflate(R.layout.item_banner_article, parent, false)
        return CommonViewHolder(v, viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {


        var itemPosition = position
        // Taking the position modulo datas.size maps it into both lists; with 3 images, position 4
        // becomes 1.
        itemPosition %= datas.size

        val imageView = holder.getView<ImageView>(cn.jiguang.imui.R.id.image)
        if (datas[itemPosition] != null) {
            imageView.displayFromInternet(datas[itemPosition])
        }
        imageView.setOnClickListener {
            clickListener.invoke(itemPosition)
        }
        val tvArticleHead = holder.getView<TextView>(R.id.tv_article_head)
        tvArticleHead.text = heads[itemPosition]
    }
}
