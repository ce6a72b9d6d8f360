/*
 * Renders a RecyclerView list of comments and replies received on a user's posts, one
 * `item_receive_evaluate` row per `TalkEvaluateInfo`. `onBindViewHolder` first hides the optional
 * views of a recycled row. It then picks a thumbnail by `extType` and fills the sender area and
 * row click by `opType`. Last, it rebuilds the post summary inside `fl_container` through
 * `resetFrameContainer` followed by `bindTextView`. Avatar taps pass a user id to
 * `clickHeaderListener`, while row taps open `StatusActivity` or `EvaluateDetailsActivity`.
 */
package com.norvetia.muma.view.adapter

import android.annotation.SuppressLint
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
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper.TalkEvaluateInfo
import com.norvetia.muma.view.activity.EvaluateDetailsActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

/**
 * 收到的评论列表
 */
class ReceiveEvaluateAdapter(
        val context: Context, val datas: List<TalkEvaluateInfo>, internal val clickHeaderListener: (Int) -> Unit
) : RecyclerView.Adapter<CommonViewHolder>() {

    /**
     * Created once from the constructor context and reused by every `onCreateViewHolder` call.
     */
    private val inflate: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        // `attachToRoot` is false because RecyclerView attaches the row itself. `getItemViewType`
        // is not overridden, so `viewType` is always 0.
        val view = inflate.inflate(R.layout.item_receive_evaluate, parent, false)
        return CommonViewHolder(view, viewType)
    }

    /**
     * The row count is read from `datas` on each call, so it always matches the list reference
     * held by the adapter.
     */
    override fun getItemCount(): Int = datas.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Holders are recycled, so these optional views are hidden first and switched back on only
        // by the branches that need them.
        with(holder) {
            setViewVisibility(R.id.tv_parent, View.GONE)
            setViewVisibility(R.id.iv_dash, View.GONE)
            setViewVisibility(R.id.iv_video, View.GONE)
            val evaluateInfo = datas[position]
            // `content` is a prefix for the post text, and only `extType` 1 sets it. For example,
            // `extType` 1 with `talkContent` "hello" shows "[语音] hello".
            var content: String = ""
            (getView(R.id.iv_header_or_img) as ImageView).setImageDrawable(null)
            // `extType` 1 and 4 load `talkUserIcon`, while 2 and 3 load `talkUrl`. Any other value
            // leaves the image empty.
            when (evaluateInfo.extType) {
                1 -> {//1.语音：显示talkUserIcon
                    content = "[语音] "
                    evaluateInfo.talkUserIcon?.let {
                        if (it.isNotEmpty())
                            setImageUri(R.id.iv_header_or_img) { _, img -> img.displayFromInternet(it) }
                    }
                }
                /**
                 * extType = 2 为图片版  talkUrl为图片地址*/
                2 -> evaluateInfo.talkUrl?.let {
                    if (it.isNotEmpty())
                        setImageUri(R.id.iv_header_or_img) { _, img -> img.displayFromInternet(it) }
                }
                // 3.视频：talkUrl为图片地址
                3 -> {
                    evaluateInfo.talkUrl?.let {
                        if (it.isNotEmpty())
                            setImageUri(R.id.iv_header_or_img) { _, img -> img.displayFromInternet(it) }
                    }
                    // The video marker is shown only for `extType` 3.
                    setViewVisibility(R.id.iv_video, View.VISIBLE)
                }
                4 -> {//4.音乐：talkUserIcon为音乐封面
                    evaluateInfo.talkUserIcon?.let {
                        if (it.isNotEmpty())
                            setImageUri(R.id.iv_header_or_img) { _, img -> img.displayFromInternet(it) }
                    }
                }
            }
            // For `opType` 2 the `comment` record fills the nickname, avatar, time and text. For 3
            // and 4 the `reply` record fills them and a quoted line is added above. Any other
            // value sets none of these and no row click.
            when (evaluateInfo.opType) {
                2 -> {// 2。评论 ，
                    evaluateInfo.comment?.let {
                        evaluateInfo.comment?.fromNickName?.let { it1 -> setText(R.id.tv_nick_name, it1) }
                        val ivComment = getView(R.id.iv_comment) as CornerImageView
                        evaluateInfo.comment?.fromIconUrl?.let { it2 -> ivComment.displayFromInternet(it2) }
                        ivComment.setOnClickListener {
                            // `fromUid` is read again at click time through `!!`, not captured at
                            // bind time.
                            clickHeaderListener(evaluateInfo.comment!!.fromUid)
                        }
                        evaluateInfo.comment?.createTime?.let { it3 -> setText(R.id.tv_publish_time, getRecentTimeFormat(it3.getTimeLong())) }
                        //显示评论消息内容
                        var commentContent = ""
                        // For example, content "nice" with type 2 gives "nice [图片]". A null
                        // content with type 1 gives "[语音]".
                        evaluateInfo.comment?.content?.let { commentContent = "$it " }
                        when (evaluateInfo.comment?.type) {
                            1 -> commentContent += "[语音]"
                            2 -> commentContent += "[图片]"
                            3 -> commentContent += "[视频]"
                        }
                        setText(R.id.tv_comment_content, commentContent)
                    }
                    // Tapping a plain comment row opens the post by `talkId`.
                    itemView.setOnClickListener {
                        StatusActivity.start(context, evaluateInfo.talkId)
                    }
                }
                // Here `comment` is the quoted earlier comment and `reply` is the new message
                // shown as the main text.
                3 -> {//3。评论别人的评论 ，
                    evaluateInfo.comment?.let {
                        //显示回复的评论内容
                        setViewVisibility(R.id.tv_parent, View.VISIBLE)
                        setViewVisibility(R.id.iv_dash, View.VISIBLE)
                        val tvParent = getView(R.id.tv_parent) as TextView

                        // If `fromNickName` is null, "null" is shown. The length of the name plus
                        // colon is passed to `dealDoubleText` together with the two colour
                        // strings; for example, "Ann:" gives 4.
                        val parentContent = "${it.fromNickName}:  ${it.content}"
                        tvParent.text = parentContent.dealDoubleText(
                                "${it.fromNickName}:".length, "#44A1F0", "#ABABAB"
                        ) {}
                    }
                    evaluateInfo.reply?.let {
                        it.fromNickName?.let { it1 -> setText(R.id.tv_nick_name, it1) }
                        val ivComment = getView(R.id.iv_comment) as CornerImageView
                        it.fromIconUrl?.let { it2 -> ivComment.displayFromInternet(it2) }
                        ivComment.setOnClickListener {
                            clickHeaderListener(evaluateInfo.reply!!.fromUid)
                        }
                        it.createTime?.let { it3 -> setText(R.id.tv_publish_time, getRecentTimeFormat(it3.getTimeLong())) }
                        //显示评论消息内容
                        var replyContent = ""
                        it.content?.let { replyContent = "$it " }
                        when (it.type) {
                            1 -> replyContent += "[语音]"
                            2 -> replyContent += "[图片]"
                            3 -> replyContent += "[视频]"
                        }
                        setText(R.id.tv_comment_content, replyContent)
                    }
                    itemView.setOnClickListener {
                        // `comment!!` throws when the row is tapped if `comment` was null, even
                        // though binding skipped it safely.
                        EvaluateDetailsActivity.start(context, evaluateInfo.comment!!.id)
                    }
                }
                // This case quotes `parent` instead of `comment` and opens details by
                // `parent.commentId`.
                4 -> {//4。评论別人的回复
                    //显示回复的评论内容
                    evaluateInfo.parent?.let {
                        setViewVisibility(R.id.tv_parent, View.VISIBLE)
                        setViewVisibility(R.id.iv_dash, View.VISIBLE)
                        val tvParent = getView(R.id.tv_parent) as TextView

                        val parentContent = "${it.fromNickName}:  ${it.content}"
                        tvParent.text = parentContent.dealDoubleText(
                                "${it.fromNickName}:".length, "#44A1F0", "#ABABAB"
                        ) {}

                    }
                    evaluateInfo.reply?.let {
                        it.fromNickName?.let { it1 -> setText(R.id.tv_nick_name, it1) }
                        val ivComment = getView(R.id.iv_comment) as CornerImageView
                        it.fromIconUrl?.let { it2 -> ivComment.displayFromInternet(it2) }
                        ivComment.setOnClickListener {
                            clickHeaderListener(evaluateInfo.reply!!.fromUid)
                        }
                        it.createTime?.let { it3 -> setText(R.id.tv_publish_time, getRecentTimeFormat(it3.getTimeLong())) }
                        //显示评论消息内容
                        var replyContent = ""
                        it.content?.let { replyContent = "$it " }

                        when (it.type) {
                            1 -> replyContent += "[语音]"
                            2 -> replyContent += "[图片]"
                            3 -> replyContent += "[视频]"
                        }

                        setText(R.id.tv_comment_content, replyContent)
                    }
                    itemView.setOnClickListener {
                        // `parent!!` throws at click time if `parent` is null.
                        EvaluateDetailsActivity.start(context, evaluateInfo.parent!!.commentId)
                    }
                }
            }
            // The container is emptied before new text views are appended. Without this, every
            // rebind would stack more lines.
            val flContainer = getView(R.id.fl_container) as LinearLayout
            resetFrameContainer(flContainer)
            //昵称
            evaluateInfo.talkNickName?.let { if (it.isNotEmpty()) bindTextView(flContainer, "$it", 12, "#000000", 14f, true) }
            //话题
            evaluateInfo.talkTopicName?.let { if (it.isNotEmpty()) bindTextView(flContainer, it, 10, "#FF7A80", 12f, true, true) }
            //文字说说
            evaluateInfo.talkContent?.let { if (it.isNotEmpty()) bindTextView(flContainer, "${content}$it", 10, "#ABABAB", 12f, true) else bindTextView(flContainer, content, 10, "#ABABAB", 12f, true) }

        }
    }

    /**
     * Builds a new TextView on each call and appends it to `container`. `top` is applied as raw
     * pixels of top padding, while the 3dp line spacing is converted through `dp2px`.
     */
    private fun bindTextView(container: LinearLayout, str: String, top: Int, color: String, size: Float, isTalk: Boolean, isTopic: Boolean = false) {
        val view = TextView(context)
        if (isTalk) view.maxLines = 1
        if (isTalk) view.ellipsize = TextUtils.TruncateAt.END
        // `isTopic` adds the surrounding "#" marks, so callers pass the bare topic name.
        val content = if (isTopic) "#$str#" else str
        view.text = content
        view.textSize = size
        view.setLineSpacing(context.dp2px(3).toFloat(), 1f)
        view.setPadding(0, top, 0, 0)
        // `Color.parseColor` throws IllegalArgumentException for a malformed colour string. Only
        // fixed hex literals are passed from this adapter.
        view.setTextColor(Color.parseColor(color))
        container.addView(view)
    }

    private fun resetFrameContainer(fl: LinearLayout) {
        // Removes the text views added by the previous bind of this recycled row.
        fl.removeAllViews()
        // The container is made visible again on every bind.
        fl.visibility = View.VISIBLE
    }
}
