/*
 * Binds a list of liked talk entries to RecyclerView rows, all using the item_chat layout. For
 * each row, convert first fills the header, counters and vote icons, then clears and rebuilds the
 * ll_container body with topic, text, audio, video or image-grid views chosen by talk type. Vote
 * state is held in local variables captured by the like and unlike click lambdas. A tap therefore
 * updates the row's numbers and icons at once, then reports the new status and talk id to
 * clickLikeOrUnlikeListener. Avatar taps send the user id and whole-row taps send the talk id to
 * their own callbacks.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.data.entity.Moment
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.model.TalkLike
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.TopicView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonRecyclerViewAdapter
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

/**
 * The like/unlike callback receives the vote status after the change, followed by the talk id.
 */
class MyLikeAdapter(
    context: Context,
    val datas: List<TalkLike>,
    private val clickHeaderListener: (Int) -> Unit,
    internal val clickLikeOrUnlikeListener: (Int, Int) -> Unit,
    private val clickItemListener: (Int) -> Unit
):
    CommonRecyclerViewAdapter<TalkLike>(
    context,
    datas
) {
    /**
     * Every row uses the same layout, whatever the data or position.
     */
    override fun getLayoutRes(data: TalkLike, position: Int): Int {
        return R.layout.item_chat
    }

    /**
     * The common fields are bound before the body container is rebuilt.
     */
    override fun convert(holder: CommonViewHolder, data: TalkLike, position: Int) {
        bindCommonView(holder, data)
        val fl = holder.getView<LinearLayout>(R.id.ll_container)
        bindSubView(data, fl)
    }

    private fun bindCommonView(holder: CommonViewHolder, talk: TalkLike) {
        val info = talk.talk
        info.nickName?.let {
            holder.setText(R.id.tv_nickname, it)
        }

        // The expert badge shows only when userIdentity is exactly 1. Both branches set visibility
        // because a recycled holder may still carry the previous row's state.
        if (info.userIdentity != 1) {
            holder.setViewVisibility(R.id.iv_expert, View.GONE)
        } else {
            holder.setViewVisibility(R.id.iv_expert, View.VISIBLE)
        }
        holder.itemView.setOnClickListener {
            clickItemListener.invoke(info.id)
        }
        holder.setText(R.id.tv_comment_num, info.commentSum.toString())
        // These three locals are captured by both click lambdas below, so repeated taps on one
        // bound row toggle from the last tapped state. A rebind starts them again from the talk
        // data. Status 0 means no vote, 1 means liked and 2 means unliked, matching the icon
        // selection below.
        var voteStatus = 0
        var voteSum = talk.talk.voteSum
        var stampSum = talk.talk.stampSum
        // When voteJnl is null, voteStatus stays 0 and both icons are cleared.
        if(talk.voteJnl!=null){
            voteStatus = talk.voteJnl.voteStatus
            // Only 0, 1 and 2 change the icon selection here.
            when (voteStatus) {
                0 -> {
                    holder.getView<ImageView>(R.id.iv_like).isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
                }
                1 -> {
                    holder.getView<ImageView>(R.id.iv_like).isSelected = true
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
                }
                2 -> {
                    holder.getView<ImageView>(R.id.iv_like).isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = true
                }
            }
        } else {
            holder.getView<ImageView>(R.id.iv_like).isSelected = false
            holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
        }

        holder.setText(R.id.tv_like_num, voteSum.toString())
        holder.setText(R.id.tv_unlike_num, stampSum.toString())
        info.faceUrl?.let {
            holder.getView<CornerImageView>(R.id.civ_header)
                .displayFromInternet(it)
        }
        holder.getView<CornerImageView>(R.id.civ_header).setOnClickListener {
            clickHeaderListener.invoke(info.userId)
        }
        // Like taps move 0 to 1 with one more like, 1 to 0 with one fewer, and 2 to 1 by moving
        // one count from stamps to likes. For example, voteSum 5, stampSum 2 and status 2 become
        // 6, 1 and status 1.
        holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener{
            when (voteStatus) {
                0 -> {
                    voteSum += 1
                    holder.setText(R.id.tv_like_num, voteSum.toString())
                    holder.getView<ImageView>(R.id.iv_like).isSelected = true
                    voteStatus = 1
                }
                1 -> {
                    voteSum -= 1
                    holder.setText(R.id.tv_like_num, voteSum.toString())
                    holder.getView<ImageView>(R.id.iv_like).isSelected = false
                    voteStatus = 0
                }
                2 -> {
                    voteSum += 1
                    stampSum -= 1

                    holder.getView<ImageView>(R.id.iv_like).isSelected = true
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = false

                    holder.setText(R.id.tv_unlike_num, stampSum.toString())
                    holder.setText(R.id.tv_like_num, voteSum.toString())
                    voteStatus = 1
                }
            }
            // Runs after the switch, so the callback sees the new status; 0 means the vote was
            // withdrawn.
            clickLikeOrUnlikeListener.invoke(voteStatus, talk.talk.id)
        }
        // Unlike taps mirror the like handler: 0 to 2 adds a stamp, 1 to 2 moves one count from
        // likes to stamps, and 2 to 0 removes a stamp.
        holder.getView<LinearLayout>(R.id.ll_unlike).setOnClickListener{
            when (voteStatus) {
                0 -> {
                    stampSum += 1
                    holder.setText(R.id.tv_unlike_num, stampSum.toString())
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = true
                    voteStatus = 2
                }
                1 -> {
                    stampSum += 1
                    voteSum -= 1

                    holder.getView<ImageView>(R.id.iv_like).isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = true

                    holder.setText(R.id.tv_unlike_num, stampSum.toString())
                    holder.setText(R.id.tv_like_num, voteSum.toString())
                    voteStatus = 2
                }
                2 -> {
                    stampSum -= 1
                    holder.getView<ImageView>(R.id.iv_unlike).isSelected = false

                    holder.setText(R.id.tv_unlike_num, stampSum.toString())

                    voteStatus = 0
                }
            }
            clickLikeOrUnlikeListener.invoke(voteStatus, talk.talk.id)
        }

        // createTime is first converted to a long with getTimeLong, then formatted by
        // getRecentTimeFormat.
        holder.setText(R.id.tv_publish_time, getRecentTimeFormat(getTimeLong(info.createTime)))
    }

    /**
     * Children are appended in a fixed order: topic, then content text, then media.
     */
    private fun bindSubView(data: TalkLike, container: LinearLayout) {
        resetFrameContainer(container)

        // The non-null assertion relies on the isNullOrEmpty check just above it.
        if (!data.talk.topicName.isNullOrEmpty()) {
            bindTextView(container, data.talk.topicName!!,true)
        }

        if (!data.talk.content.isNullOrEmpty()) {
            bindTextView(container, data.talk.content!!)
        }

        // Audio (type 1) and video (type 3) use only the first ext entry; other types ignore
        // extList here.
        if (data.extList.isNotEmpty()) {
            when (data.talk.type) {
                1 -> bindAudioView(container, data.extList[0])
                3 -> bindVideoVIew(container, data.extList[0])
            }
        }

        // Images come only from type 2 talks, whose extUrls holds one or more comma-separated
        // URLs. For example, "a,b" becomes ["a","b"], while "a" becomes a one-element list.
        if (data.talk.extUrls != null) {
            if (data.talk.type == 2) {
                if (data.talk.extUrls.length > 0) {
                    if (data.talk.extUrls.contains(",")) {
                        val arrUrl = data.talk.extUrls.split(",")
                        bindImageGridView(container, arrUrl)
                    } else {
                        val images = arrayListOf(data.talk.extUrls)
                        bindImageGridView(container, images)
                    }
                }
            }
        }
    }


    /**
     * 绑定视频播放view
     */
    private fun bindVideoVIew(container: LinearLayout, extBean: ExtBean) {

        // The video view's width wraps its content and its height is fixed to the dp_192
        // dimension, with a dp_10 top margin.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            context.resources.getDimension(R.dimen.dp_192).toInt()
        )
        lp.setMargins(0, context.resources.getDimension(R.dimen.dp_10).toInt(), 0, 0)
        container.addView(VideoView(context).create(extBean), lp)
    }

    /**
     * 绑定文字
     */
    private fun bindTextView(container: LinearLayout, str: String, isTopic: Boolean = false) {
        val textView = TextView(context)
        // A topic is wrapped in hash signs, so "news" shows as "#news#" in pink; body text is dark
        // grey.
        textView.text = if (isTopic) "#$str#" else str
        textView.textSize = 16f
        // Adds 3dp of extra line spacing, and a 15dp top padding that separates this text from the
        // previous child.
        textView.setLineSpacing(textView.context.dp2px(3).toFloat(), 1.0f)
        textView.setPadding(0, textView.context.dp2px(15), 0, 0)
        textView.setTextColor(Color.parseColor(if (isTopic) "#FF7A80" else "#3F3F3F"))
        container.addView(textView)
    }

    /**
     * 绑定音频播放view
     */
    private fun bindAudioView(container: LinearLayout, extBean: ExtBean) {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, context.dp2px(10), 0, 0)
        // The audio view is given the ext bean and click handling is enabled before it is created.
        container.addView(AudioView(context).setEnableClick(true,extBean).create(), lp)
    }

    /**
     * 绑定图片九宫格
     */
    private fun bindImageGridView(container: LinearLayout, urlList: List<String>) {
        // An empty URL list adds no view.
        if (urlList.isNotEmpty()) {
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.setMargins(0, context.dp2px(17), 0, 0)
            // The grid width is the screen width minus 32dp. Tapping an image opens
            // ImageWatcherActivity with the full list and the tapped index.
            container.addView(
                ImageGridView(context).setViewWidth(DisplayManager.screenWidth - context.dp2px(32))
                    .setData(urlList.toMutableList())
                    .create { index ->
                        ImageWatcherActivity.start(context, urlList as ArrayList<String>, index)
                    }, lp
            )
        }
    }


    /**
     * 绑定话题
     */
    private fun bindTopicView(
        holder: CommonViewHolder,
        container: LinearLayout,
        data: Moment,
        clickable: Boolean
    ) {
        // Appends a TopicView with a 16dp top margin, using default LayoutParams sizes.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, context.dp2px(16), 0, 0)
        container.addView(TopicView(context).create(), lp)
    }

    /**
     * The rows are recycled, so earlier children must be removed and visibility restored before
     * new ones are added.
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }
}
