/*
 * Binds a list of received likes into item_receive_like rows. Each row shows the liker's avatar,
 * name and relative time, plus an action label chosen by opType. For opType 6 and 7 the row also
 * quotes the liked comment or reply. Below that, bindSubTalkView rebuilds a panel for the liked
 * post: it clears the container with resetFrameContainer and then adds TextViews through
 * bindTextView. Tapping the avatar reports the liker's userId to clickHeaderListener, and tapping
 * the row opens an activity chosen by opType.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.ReceiveLikeWrapper
import com.norvetia.muma.view.activity.EvaluateDetailsActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class ReceiveLikeAdapter(val context: Context,
                         val datas: MutableList<ReceiveLikeWrapper.TalkLikeInfo>,
                         private val clickHeaderListener: (Int) -> Unit) : RecyclerView.Adapter<CommonViewHolder>() {

    private val inflate = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(inflate.inflate(R.layout.item_receive_like, parent, false), viewType)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Holders are recycled, so the optional parent text, dash and play icon are hidden first.
        // Only the branches below turn them back on.
        holder.setViewVisibility(R.id.tv_parent, View.GONE)
        holder.setViewVisibility(R.id.iv_dash, View.GONE)
        holder.setViewVisibility(R.id.iv_play_video, View.GONE)
        val data = datas[position]
        holder.getView<CornerImageView>(R.id.iv_head).apply {
            data.voteJnl.userFace?.let {
                displayFromInternet(it)
            }
        }.setOnClickListener {
            clickHeaderListener(data.voteJnl.userId)
        }
        data.voteJnl.userName?.let {
            holder.setText(R.id.tv_name, it)
        }
        // voteTime is a string; it is converted to a long and then formatted as a relative time.
        data.voteJnl.voteTime?.let {
            holder.setText(R.id.tv_publish_time, getRecentTimeFormat(getTimeLong(it)))
        }
        // opTypes 6 and 7 show the parent text built from the comment or the reply. Every other
        // value only sets the status label.
        when (data.opType) {
            6 -> {
                holder.getView<TextView>(R.id.tv_action).text = "喜欢这条评论"
                holder.setViewVisibility(R.id.tv_parent, View.VISIBLE)
                holder.setViewVisibility(R.id.iv_dash, View.VISIBLE)
                holder.getView<TextView>(R.id.tv_parent).text = "${data.comment.fromNickName} 评论 @${data.talkNickName}: ${data.comment.content}"
            }
            7 -> {
                holder.getView<TextView>(R.id.tv_action).text = "喜欢这条回复"
                holder.setViewVisibility(R.id.tv_parent, View.VISIBLE)
                holder.setViewVisibility(R.id.iv_dash, View.VISIBLE)
                holder.getView<TextView>(R.id.tv_parent).text = "${data.reply.fromNickName} 回复 @${data.reply.toNickName}: ${data.reply.content}"
            }
            else -> {
                holder.getView<TextView>(R.id.tv_action).text = "喜欢这条状态"
            }
        }
        bindSubTalkView(data, holder, holder.getView(R.id.fl_sub_talk))
        holder.itemView.setOnClickListener {
            // opTypes 5 and 6 open the status by talkId, and 7 opens the comment details by the
            // reply's commentId. Any other opType makes the row click do nothing.
            when (data.opType) {
                5, 6 -> StatusActivity.start(context, data.talkId)
                7 -> EvaluateDetailsActivity.start(context, data.reply.commentId)
            }
        }
    }

    /**
     * Adds up to three lines to the container, in this order: poster nickname, topic, then
     * content. The nickname and topic appear only when non-null and non-empty.
     */
    private fun bindSubTalkView(data: ReceiveLikeWrapper.TalkLikeInfo, holder: CommonViewHolder, container: LinearLayout) {
        resetFrameContainer(container)
        data.talkNickName?.let {
            if (it.isNotEmpty()) {
                bindTextView(container, it, 12, "#000000", 14f, true)
            }
        }
        data.talkTopicName?.let {
            if (it.isNotEmpty()) {
                bindTextView(container, it, 10, "#FF7A80", 12f, true, true)
            }
        }
        // A text prefix is set only for extType 1; it is placed in front of the content line.
        var content = ""
        // The image is cleared first so that a recycled row shows no stale picture when no URL
        // applies.
        holder.getView<ImageView>(R.id.iv_header_or_img).setImageDrawable(null)
        // extTypes 1 and 4 load talkUserIcon, while 2 and 3 load talkUrl. Only 3 shows the play
        // overlay, and any other extType leaves the image empty.
        when (data.extType) {
            1 -> {
                data.talkUserIcon?.let {
                    if (it.isNotEmpty()) {
                        holder.setImageUri(R.id.iv_header_or_img) { _, img ->
                            img.displayFromInternet(it)
                        }
                    }
                }
                content = "[语音] "
            }
            2, 3 -> {
                data.talkUrl?.let {
                    if (it.isNotEmpty()) {
                        holder.setImageUri(R.id.iv_header_or_img) { _, img ->
                            img.displayFromInternet(it)
                        }
                    }
                }
                holder.setViewVisibility(R.id.iv_play_video, if (data.extType == 3) View.VISIBLE else View.GONE)
            }
            4 -> {
                data.talkUserIcon?.let {
                    if (it.isNotEmpty()) {
                        holder.setImageUri(R.id.iv_header_or_img) { _, img ->
                            img.displayFromInternet(it)
                        }
                    }
                }
            }
        }
        // When talkContent is null, no content line is added, not even the prefix. When it is
        // empty, the prefix alone is added, which for extTypes other than 1 is an empty line.
        data.talkContent?.let {
            if (it.isNotEmpty()) {
                bindTextView(container, content + it, 10, "#ABABAB", 12f, true)
            } else {
                bindTextView(container, content, 10, "#ABABAB", 12f, true)
            }
        }
    }

    /**
     * top is passed straight to setPadding, so it is in pixels, and size goes to the textSize
     * setter, which reads it as sp. isTalk limits the text to one line with an end ellipsis, and
     * isTopic wraps it, so "abc" becomes "#abc#".
     */
    private fun bindTextView(container: LinearLayout, str: String, top: Int, color: String, size: Float, isTalk: Boolean, isTopic: Boolean = false) {
        TextView(context).apply {
            if (isTalk) {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
            text = if (isTopic) "#${str}#" else str
            textSize = size
            setLineSpacing(dp2px(context, 3).toFloat(), 1f)
            setPadding(0, top, 0, 0)
            // Color.parseColor throws on a malformed string; every caller here passes a literal
            // "#RRGGBB".
            setTextColor(Color.parseColor(color))
            container.addView(this)
        }
    }

    private fun resetFrameContainer(fl: LinearLayout) {
        // The container is reused across binds, so without this the TextViews from earlier binds
        // would pile up.
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }

}
