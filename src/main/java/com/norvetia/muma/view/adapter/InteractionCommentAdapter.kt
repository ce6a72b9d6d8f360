/*
 * Binds comment rows: the commenter's nickname, avatar and relative time, a body line summarising
 * the comment, and a block describing the talk the comment belongs to. Both text blocks are
 * rebuilt on every bind by clearing their container and appending fresh TextViews, so a recycled
 * row keeps none of the previous row's lines. Avatar taps report the commenter's fromUid and row
 * taps report talk.id, not the adapter position.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.Comment
import com.norvetia.muma.view.activity.general.VideoPlayerActivity
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

class InteractionCommentAdapter(
    context: Context,
    val datas: MutableList<Comment>,
    private val clickHeaderListener: (Int) -> Unit,
    private val clickItemListener: (Int) -> Unit
) : CommonRecyclerViewAdapter<Comment>(context, datas) {

    override fun convert(holder: CommonViewHolder, data: Comment, position: Int) {
        bindCommonView(holder, data)

        bindSubView(data, holder.getView(R.id.ll_comment_frame_container) as LinearLayout)
        bindSubTalkView(data, holder, holder.getView(R.id.ll_comment_frame_talk_container) as LinearLayout)
    }

    private fun bindCommonView(holder: CommonViewHolder, comment: Comment) {
        comment.comment.fromNickName?.let { holder.setText(R.id.tv_commenter_nick_name, it) }
        val headerView = holder.getView(R.id.civ_header) as CornerImageView
        comment.comment.fromIconUrl?.let { headerView.displayFromInternet(it) }
        headerView.setOnClickListener { clickHeaderListener(comment.comment.fromUid) }

        // The createTime string is converted to a long and then formatted as a recent-time label;
        // a null createTime leaves the text view untouched.
        comment.comment.createTime?.let { holder.setText(R.id.tv_publish_time, getRecentTimeFormat(getTimeLong(it))) }

        holder.setOnItemClickListener {
            clickItemListener(comment.talk.id)
        }
    }

    private fun bindSubView(data: Comment, container: LinearLayout) {
        resetFrameContainer(container)
        // Non-empty content is followed by a space and then a media marker when exts exist: type 1
        // adds one voice marker, type 2 adds one image marker per ext, type 3 adds a video marker,
        // and other types add nothing; for example, "hi" with two image exts gives "hi [图片][图片]".
        var textStr = ""
        data.comment.content?.let { if (it.isNotEmpty()) textStr += "$it " }
        if (data.commentExts.isNotEmpty()) {
            when (data.comment.type) {
                1 -> {
                    textStr += "[语音]"
                }
                2 -> {
                    for (i in data.commentExts.indices) {
                        textStr += "[图片]"
                    }
                }
                3 -> {
                    textStr += "[视频]"
                }
            }
        }
        // Body line: black, 14sp, 10px top padding and no line limit, so long comments wrap.
        bindTextView(container, textStr, 10, "#000000", 14f, false)
    }

    private fun bindSubTalkView(data: Comment, holder: CommonViewHolder, container: LinearLayout) {
        resetFrameContainer(container)
        // Lines are appended in order (nickname, topic, then content), and that order is their
        // vertical order in the LinearLayout.
        data.talk.nickName?.let {
            if (it.isNotEmpty()) {
                bindTextView(container, data.talk.nickName!!, 12, "#000000", 14f, true)
            }
        }
        data.talk.topicName?.let {
            if (it.isNotEmpty()) {
                bindTextView(container, it, 10, "#FF7A80", 12f, true, true)
            }
        }
        // Only a voice talk sets this prefix, which is then prepended to the talk content line.
        var des = ""
        if (data.extList.isNotEmpty()) {
            // Picks the thumbnail: voice uses the talk's faceUrl, image uses the first ext's
            // extUrl, and video uses the first ext's extFaceUrl and shows a play button that opens
            // the first ext's extUrl; any other type changes neither view.
            when (data.talk.type) {
                1 -> {
                    des = "[语音] "
                    holder.setViewVisibility(R.id.iv_player, View.GONE)
                    data.talk.faceUrl?.let { holder.setImageUri(R.id.iv_header_or_img) { _, view -> view.displayFromInternet(it) } }
                }
                2 -> {
                    holder.setViewVisibility(R.id.iv_player, View.GONE)
                    holder.setImageUri(R.id.iv_header_or_img) { _, view -> view.displayFromInternet(data.extList.get(0).extUrl) }
                }
                3 -> {
                    holder.setViewVisibility(R.id.iv_player, View.VISIBLE)
                    holder.setImageUri(R.id.iv_header_or_img) { _, view -> view.displayFromInternet(data.extList.get(0).extFaceUrl) }
                    val playerView = holder.getView(R.id.iv_player) as ImageView
                    playerView.setOnClickListener {
                        VideoPlayerActivity.start(context, data.extList.get(0).extUrl)
                    }
                }
            }
        }else{
            // Without exts, the play button is hidden and the talk's faceUrl is shown if present.
            holder.setViewVisibility(R.id.iv_player, View.GONE)
            data.talk.faceUrl?.let { holder.setImageUri(R.id.iv_header_or_img) { _, view -> view.displayFromInternet(it) } }
        }

        data.talk.content?.let {
            if (it.isNotEmpty()) {
                // For example, a voice talk with content "abc" yields "[语音] abc" as a grey 12sp
                // single ellipsized line.
                bindTextView(container, des + data.talk.content, 10, "#ABABAB", 12f, true)
            }
        }
    }

    /**
     * isTalk limits the line to one, with an ellipsis at the end; isTopic wraps the text as
     * "#str#". top is a pixel padding, size is in sp, and dp2px(3) pixels are added between lines.
     */
    private fun bindTextView(container: LinearLayout, str: String, top: Int, color: String, size: Float, isTalk: Boolean, isTopic: Boolean = false) {
        val tvSub = TextView(context)
        if (isTalk) {
            tvSub.maxLines = 1
            tvSub.ellipsize = TextUtils.TruncateAt.END
        }
        tvSub.text = if (isTopic) "#$str#" else str
        tvSub.textSize = size
        tvSub.setLineSpacing(tvSub.context.dp2px(3).toFloat(), 1.0f)//设置行间距
        tvSub.setPadding(0, top, 0, 0)
        tvSub.setTextColor(Color.parseColor(color))
        container.addView(tvSub)
    }

    /**
     * Clears views added by earlier binds of this recycled row and makes sure the container is
     * shown.
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }

    override fun getLayoutRes(data: Comment, position: Int) = R.layout.item_interaction_comment
}
