/*
 * Renders each notice as a card: the holder gets a push-time line and a title icon, then a
 * LinearLayout container is rebuilt with the header, an optional image and the body text through
 * bindTextView and inline ImageViews. Only messages whose msg.type is 5 show the detail section
 * and report taps through onItemClickListener with the row position.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getRecentTimeFormat1
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.MsgListWrapper.MsgBean
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class NoticesAdapter(context: Context, datas: List<MsgBean>, private val onItemClickListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    /**
     * Public and mutable; replacing datas changes what getItemCount and onBindViewHolder read, but
     * RecyclerView redraws only after one of the adapter's notify calls.
     */
    var context: Context
    var datas: List<MsgBean>
    private var mInflater: LayoutInflater = LayoutInflater.from(context)

    init {
        this.context = context
        this.datas = datas
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {


        return CommonViewHolder(mInflater.inflate(R.layout.item_notice_details, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val bean = datas.get(position)

        // The push time is turned into a long by getTimeLong, formatted by getRecentTimeFormat1
        // and wrapped in dashes, giving "--<formatted time>--".
        holder.setText(R.id.tv_push_time, "--" + getRecentTimeFormat1(getTimeLong(bean.msg.pushTime)) + "--")

        // A null icon skips loading, so the ImageView keeps whatever a recycled row last loaded
        // into it.
        bean.msgType.icon?.let {
            holder.getView<ImageView>(R.id.im_title).displayFromInternet(it)
        }


        // The holder is reused across positions; without clearing, header, image and body views
        // from earlier binds would pile up in the container.
        holder.getView<LinearLayout>(R.id.ll_frame_layout).removeAllViews()

        bean.msg.headName?.let {
            if (it.isNotEmpty()) {

                // Added first so it heads the container; a headName of "A" shows as "[A]" in bold
                // 14sp with 20dp top padding.
                bindTextView(holder.getView(R.id.ll_frame_layout), "[${it}]", context.dp2px(20), "#000000", 14F, true)
            }
        }

        bean.msg.imageUrl?.let {
            if (it.isNotEmpty()) {
                // Full-width image below the text; tapping it opens the image viewer
                (holder.getView<View>(R.id.ll_frame_layout) as LinearLayout).addView(ImageView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = context.dp2px(10)
                    }
                    displayFromInternet(it)
                    scaleType = ImageView.ScaleType.FIT_START
                    setOnClickListener { _ ->
                        ImageWatcherActivity.start(context, arrayListOf(it), 0)
                    }
                })
            }
        }

        if(bean.msg.type == 5){
            holder.setViewVisibility(R.id.layout_detail,View.VISIBLE)
            holder.setOnItemClickListener(View.OnClickListener {
                onItemClickListener(position)
            })
        }else{
            holder.setViewVisibility(R.id.layout_detail,View.GONE)
            // An empty listener replaces the one a recycled type-5 row may have set, so taps on
            // this row do nothing.
            holder.setOnItemClickListener(View.OnClickListener {
            })
        }

        // Added after the header and any image, so the body text ends up last in the container.
        bean.msg.msgContent?.let {
            if (it.isNotEmpty()) {
                bindTextView(holder.getView(R.id.ll_frame_layout), it, context.dp2px(10), "#000000", 12F)
            }
        }
    }


    /**
     * Appends one TextView to container; top becomes its top padding in pixels, size is in sp, and
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
     */
    private fun bindTextView(container: LinearLayout,
                             str: String,
                             top: Int,
                             color: String,
                             size: Float,
                             isHeader: Boolean = false) {


        container.addView(TextView(context).apply {
            text = str
            textSize = size
            if (isHeader)
                paint.isFakeBoldText = true
            setLineSpacing(context.dp2px(3).toFloat(), 1.toFloat())
            setPadding(0, top, 0, 0)
            setTextColor(Color.parseColor(color))
        })
    }
}
