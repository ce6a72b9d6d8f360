/*
 * Shows a chat conversation from a list of JMessage Message objects in a RecyclerView, one row per
 * message. getItemViewType picks the left or right layout by sender, and onCreateViewHolder
 * inflates that layout. onBindViewHolder fills the row: it shows one of the text, voice or image
 * views according to the message's content type, then sets time, nickname and avatar. Taps on
 * voice and image rows are not handled here; the row's position is passed to the two callbacks
 * given in the constructor.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.content.VoiceContent
import cn.jpush.im.android.api.model.Message

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.utils.GlideRoundedCornersTransform
import com.norvetia.uilibrary.dp2px
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.text.SimpleDateFormat

/**
 * targetName is compared with each message's fromID to decide which side a row sits on; both
 * callbacks receive the adapter position of the tapped row.
 */
class ChattingAdapter(val context: Context,
                      private val list: List<Message>,
                      private val targetName: String,
                      private val onImageClickListener: (Int) -> Unit,
                      private val onVoiceClickListener: (Int) -> Unit
) : RecyclerView.Adapter<CommonViewHolder>() {

    private val mInflater = LayoutInflater.from(context)

    companion object {
        const val ITEM_LEFT = 1
        const val ITEM_RIGHT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(mInflater.inflate(when (viewType) {
            ITEM_LEFT -> R.layout.item_chatting_common
            else -> R.layout.item_chatting_common_right
        }, parent, false),viewType)
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        val data = list[position]
        // Messages whose fromID equals targetName get ITEM_LEFT, which onCreateViewHolder maps to
        // item_chatting_common; every other sender gets ITEM_RIGHT and the right-hand layout.
        return if (targetName == data.fromID) ITEM_LEFT else ITEM_RIGHT
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val data = list[position]
        Log.d("===data", data.toString())
        val contentType = data.contentType.name
        // Each branch sets the visibility of all three content views because holders are recycled,
        // so a row reused from another content type would otherwise keep its old view showing.
        when (contentType) {
            "voice" -> {
                holder.getView<View>(R.id.item_content).gone()
                holder.getView<View>(R.id.item_voice).visible()
                holder.getView<View>(R.id.image_content).gone()

                holder.setText(R.id.item_voice_time, "${(data.content as VoiceContent).duration}s")
                (holder.getView(R.id.item_voice) as RelativeLayout).setOnClickListener { onVoiceClickListener.invoke(position) }
            }
            "image" -> {
                holder.getView<View>(R.id.item_content).gone()
                holder.getView<View>(R.id.item_voice).gone()
                holder.getView<View>(R.id.image_content).visible()

                val options = RequestOptions()
                        .optionalTransform(GlideRoundedCornersTransform(context.dp2px(5), GlideRoundedCornersTransform.CornerType.ALL))
                // The image comes from the message's local file path and is drawn with 5dp rounded
                // corners on every side.
                Glide.with(context)
                        .load((data.content as ImageContent).localPath)
                        .apply(options)
                        .into(holder.getView(R.id.image_content) as ImageView)

                (holder.getView(R.id.image_content) as ImageView).setOnClickListener { onImageClickListener.invoke(position) }
            }
            "text" -> {
                holder.getView<View>(R.id.item_content).visible()
                holder.getView<View>(R.id.item_voice).gone()
                holder.getView<View>(R.id.image_content).gone()

                holder.setText(R.id.item_content, (data.content as TextContent).text.toString())
            }
            else -> {
                // Other content types show no body, only the header fields set below.
                holder.getView<View>(R.id.item_content).gone()
                holder.getView<View>(R.id.item_voice).gone()
                holder.getView<View>(R.id.image_content).gone()
            }
        }
        // createTime is shown as two-digit month/day followed by 24-hour time with seconds.
        holder.setText(R.id.item_time, SimpleDateFormat("MM/dd HH:mm:ss").format(data.createTime).toString())
        holder.setText(R.id.item_name, data.fromUser.nickname.toString())

        // The string template turns a null avatar into the text null, which fails the http check,
        // so such rows fall back to avatarFile; only an avatar value beginning with http is loaded
        // directly.
        if ("${data.fromUser.avatar}".startsWith("http"))
            (holder.getView(R.id.item_icon) as ImageView).displayFromInternet("${data.fromUser.avatar}")
        else
            (holder.getView(R.id.item_icon) as ImageView).displayFromInternet("${data.fromUser.avatarFile}")
    }
}
