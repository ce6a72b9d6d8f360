/*
 * Drives a RecyclerView timeline of Talk posts. When isSelf is true, row 0 is a publish header and
 * each post sits one row lower than its list index; otherwise rows map straight to list indices.
 * Each post row draws a timeline marker by comparing its formatted time and year with the previous
 * post's. It also shows vote counts that change locally on tap and are reported through the
 * callback. Its content area is cleared and refilled with views built in code on every bind, so
 * recycled holders never keep an earlier post's views.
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
import com.norvetia.muma.data.entity.Moment
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getRecentContactFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.TopicView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lists a user's posts with an optional publish header; clickLikeOrUnlikeListener receives the new
 * vote status and the talk id after each like or unlike tap. context is dereferenced with !! in
 * the header click and in the sub-view builders, so those paths need it to be non-null.
 */
class TimeLineTalkAdapter(
        var context: Context?,
        val datas: List<Talk>,
        internal val clickLikeOrUnlikeListener: (voteStatus: Int, id: Int) -> Unit,
        private val isSelf: Boolean = true
) : RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * View types returned by getItemViewType and handed to the holder in onCreateViewHolder.
     */
    companion object {
        const val ITEM_PUBLISH_DYNAMIC_VIEW = 1
        const val ITEM_LIST_DYNAMIC_VIEW = 2
    }

    /**
     * Any view type other than the list type inflates the publish layout; the type is also stored
     * in the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder =
            CommonViewHolder(LayoutInflater.from(context).inflate(
                    if (viewType == ITEM_LIST_DYNAMIC_VIEW) R.layout.item_time_line_dynamic
                    else R.layout.item_publish_dynamic_condition_view, parent, false), viewType)

    /**
     * With isSelf, 3 posts give 4 rows, and an empty list still gives 1 row so the header, with
     * its no-content state, stays visible.
     */
    override fun getItemCount(): Int = if (isSelf) datas.size + 1 else datas.size

    /**
     * The header exists only at position 0 and only for the owner's own timeline.
     */
    override fun getItemViewType(position: Int): Int = if (isSelf && position == 0) {
        ITEM_PUBLISH_DYNAMIC_VIEW
    } else {
        ITEM_LIST_DYNAMIC_VIEW
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // The header row shows the no-content placeholder when there are no posts; otherwise it
        // shows the dot and dash line that join it to the first post.
        if (getItemViewType(position) == ITEM_PUBLISH_DYNAMIC_VIEW) {
            if (isSelf) {
                if (datas.isEmpty()) {
                    holder.setViewVisibility(R.id.view_no_content, View.VISIBLE)
                    holder.setViewVisibility(R.id.view_dot, View.INVISIBLE)
                    holder.setViewVisibility(R.id.view_dash_line, View.INVISIBLE)
                } else {
                    holder.setViewVisibility(R.id.view_no_content, View.GONE)
                    holder.setViewVisibility(R.id.view_dot, View.VISIBLE)
                    holder.setViewVisibility(R.id.view_dash_line, View.VISIBLE)
                }
            }
            holder.setOnItemClickListener(View.OnClickListener {
                // Opens the publish screen, passing 3 as the second argument.
                PublishDynamicActivity.start(context!!, 3)
            })
        } else {
            // Shifts past the header: with isSelf, row 3 shows datas[2].
            val talk = if (isSelf) datas[position - 1] else datas[position]
            // Gets the raw adapter position because bindCommentView does its own header offset
            // when it looks up the previous post.
            bindCommentView(holder, talk, position)
            bindSubView(talk, holder.getView<LinearLayout>(R.id.fl_frame_container)!!, if (isSelf) position - 1 else position)
            holder.setOnItemClickListener(View.OnClickListener {
                StatusActivity.start(context, talk.talk.id)
            })
        }
    }

    /**
     * Visibility and selection are reset at the start because a recycled holder keeps whatever the
     * last bound post set. i is the adapter position of the first post row (1 after the header, 0
     * without), and it decides which of the top spacer, dash line and separator line that row
     * shows.
     */
    private fun bindCommentView(holder: CommonViewHolder, talk: Talk, position: Int) {
        val i = if (isSelf) {
            1
        } else {
            0
        }
        holder.getView<TextView>(R.id.tv_year)!!.gone()
        holder.getView<ImageView>(R.id.iv_like)!!.isSelected = false
        holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = false
        holder.getView<View>(R.id.view_another_margin_top)!!.shouldVisible(if (isSelf) false else position == i)
        holder.getView<View>(R.id.view_dash_line)!!.shouldVisible(position == i && isSelf)
        holder.getView<View>(R.id.view_line)!!.shouldVisible(position != i)

        // The formatted time of this post; an equal string on the previous post means both fall
        // under the same time label.
        val self = getTimeLong(talk.talk.createTime).getRecentContactFormat()
        holder.getView<TextView>(R.id.tv_publish_time)!!.text = self
        // Formats with the default locale and time zone; only the year part is compared with the
        // previous post.
        val simpleDateFormat = SimpleDateFormat("yyyy")
        val nextYear = simpleDateFormat.format(Date(getTimeLong(talk.talk.createTime)))
        if (isSelf) {
            // With the header, the previous post of row p is datas[p - 2]; e.g. row 3 shows
            // datas[2] and compares it with datas[1]. The year label appears only when the year
            // changes. A matching time label swaps the red circle for a small dot, so a run of
            // same-label posts shows one red circle.
            if (position > 1) {
                val lastTime = getTimeLong(datas[position - 2].talk.createTime).getRecentContactFormat()
                val lastYear = simpleDateFormat.format(Date(getTimeLong(datas[position - 2].talk.createTime)))
                val tvYear = holder.getView<TextView>(R.id.tv_year)!!
                tvYear.text = nextYear
                tvYear.visibility = if (nextYear == lastYear) View.GONE else View.VISIBLE
                if (self == lastTime) {
                    holder.getView<View>(R.id.circle_red)!!.gone()
                    holder.getView<ImageView>(R.id.iv_dot)!!.visible()
                } else {
                    holder.getView<View>(R.id.circle_red)!!.visible()
                    holder.getView<ImageView>(R.id.iv_dot)!!.gone()
                }
            } else {
                // The first post has no predecessor: it always gets the red circle and never a
                // year label.
                holder.getView<ImageView>(R.id.iv_dot)!!.gone()
                holder.getView<View>(R.id.circle_red)!!.visible()
            }
        } else {
            // Without the header, the previous post of row p is datas[p - 1].
            if (position > 0) {
                val lastTime = getTimeLong(datas[position - 1].talk.createTime).getRecentContactFormat()
                val lastYear = simpleDateFormat.format(Date(getTimeLong(datas[position - 1].talk.createTime)))
                val tvYear = holder.getView<TextView>(R.id.tv_year)!!
                tvYear.text = nextYear
                tvYear.visibility = if (nextYear == lastYear) View.GONE else View.VISIBLE
                if (self == lastTime) {
                    holder.getView<View>(R.id.circle_red)!!.gone()
                    holder.getView<ImageView>(R.id.iv_dot)!!.visible()
                } else {
                    holder.getView<View>(R.id.circle_red)!!.visible()
                    holder.getView<ImageView>(R.id.iv_dot)!!.gone()
                }
            } else {
                holder.getView<ImageView>(R.id.iv_dot)!!.gone()
                holder.getView<View>(R.id.circle_red)!!.visible()
            }
        }

        // 0 = no vote, 1 = liked, 2 = unliked
        var voteStatus = 0
        // These locals are captured by the click listeners below, so taps change only what is
        // shown and never the Talk object. The next rebind reads the counts from talk.talk again.
        var likeSum = talk.talk.voteSum
        var unlikeSum = talk.talk.stampSum

        // A null voteJnl leaves the status at 0 with both icons unselected from the reset above. A
        // status outside 0..2 selects no icon and matches no branch in the click handlers, so the
        // callback then receives that status unchanged.
        talk.voteJnl?.apply {
            voteStatus = this.voteStatus
            when (voteStatus) {
                0 -> {
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = false
                }
                1 -> {
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = true
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = false
                }
                2 -> {
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = true
                }
            }
        }

        holder.setText(R.id.tv_comment_num, talk.talk.commentSum.toString())
        holder.setText(R.id.tv_like_num, likeSum.toString())
        holder.setText(R.id.tv_unlike_num, unlikeSum.toString())
        // Like tap: 0 becomes 1 (likes +1), 1 becomes 0 (likes -1), and 2 becomes 1 (likes +1,
        // unlikes -1). E.g. 5 likes and 2 unlikes with status 2 becomes 6 and 1 with status 1. The
        // callback gets the new status after the views are updated.
        holder.getView<LinearLayout>(R.id.ll_like)!!.setOnClickListener {
            when (voteStatus) {
                0 -> {
                    holder.setText(R.id.tv_like_num, (++likeSum).toString())
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = true
                    voteStatus = 1
                }
                1 -> {
                    holder.setText(R.id.tv_like_num, (--likeSum).toString())
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = false
                    voteStatus = 0
                }
                2 -> {
                    ++likeSum
                    --unlikeSum
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = true
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = false
                    holder.setText(R.id.tv_unlike_num, unlikeSum.toString())
                    holder.setText(R.id.tv_like_num, likeSum.toString())
                    voteStatus = 1
                }
            }
            clickLikeOrUnlikeListener.invoke(voteStatus, talk.talk.id)
        }
        // Unlike tap mirrors the like handler: 0 becomes 2 (unlikes +1), 1 becomes 2 (unlikes +1,
        // likes -1), and 2 becomes 0 (unlikes -1).
        holder.getView<LinearLayout>(R.id.ll_unlike)!!.setOnClickListener {
            when (voteStatus) {
                0 -> {
                    holder.setText(R.id.tv_unlike_num, (++unlikeSum).toString())
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = true
                    voteStatus = 2
                }
                1 -> {
                    ++unlikeSum
                    --likeSum
                    holder.getView<ImageView>(R.id.iv_like)!!.isSelected = false
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = true
                    holder.setText(R.id.tv_unlike_num, unlikeSum.toString())
                    holder.setText(R.id.tv_like_num, likeSum.toString())
                    voteStatus = 2
                }
                2 -> {
                    --unlikeSum
                    holder.getView<ImageView>(R.id.iv_unlike)!!.isSelected = false
                    holder.setText(R.id.tv_unlike_num, unlikeSum.toString())
                    voteStatus = 0
                }
            }
            clickLikeOrUnlikeListener.invoke(voteStatus, talk.talk.id)
        }
    }

    /**
     * Adds views in a fixed order: topic, body text, then one audio or video view, then an image
     * grid. The container is emptied first so a recycled row does not stack the new post's views
     * under the old ones.
     */
    private fun bindSubView(data: Talk, container: LinearLayout, position: Int) {
        resetFrameContainer(container)
        // The topic is added only when non-null and non-empty, and is shown wrapped in # marks.
        if (data.talk.topicName != null && data.talk.topicName!!.isNotEmpty()) {
            bindTextView(container, data.talk.topicName!!, position, true)
        }

        if (data.talk.content != null && data.talk.content!!.isNotEmpty()) {
            bindTextView(container, data.talk.content!!, position)
        }

        // Only the first ext entry is used; type 1 adds audio, type 3 adds video, and any other
        // type adds nothing here.
        if (data.extList.isNotEmpty()) {
            when (data.talk.type) {
                1 -> bindAudioView(container, data.extList[0])
                3 -> bindVideoVIew(container, data.extList[0])
                else -> {
                }
            }
        }

        // Type 2 shows every URL in extUrls as an image grid.
        if (data.talk.type == 2 && data.extUrls.isNotEmpty()) {
            bindImageGridView(container, data.extUrls)
        }
    }

    private fun bindVideoVIew(container: LinearLayout, extBean: ExtBean) {
        // The video view gets a fixed height of 138 dp, wraps its content width, and has 20 dp
        // side margins and a 10 dp top margin.
        val rl = dp2px(context!!, 138)
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                rl
        )
        layoutParams.setMargins(dp2px(context!!, 20), dp2px(context!!, 10), dp2px(context!!, 20), 0)
        container.addView(VideoView(context).create(extBean), layoutParams)
    }

    /**
     * Topic and body text use the same size, spacing and padding and differ only in colour.
     */
    private fun bindTextView(container: LinearLayout, str: String, position: Int, isTopic: Boolean = false) {
        val tv = TextView(context)
        tv.text = if (isTopic) {
            "#$str#"
        } else {
            str
        }
        tv.textSize = 14f
        tv.setLineSpacing(dp2px(tv.context, 2).toFloat(), 1f)
        tv.setPadding(dp2px(tv.context, 20), dp2px(tv.context, 15), dp2px(tv.context, 20), 0)
        tv.setTextColor(Color.parseColor(if (isTopic) "#FF7A80" else "#3F3F3F"))
        container.addView(tv)
    }

    private fun bindAudioView(container: LinearLayout, extBean: ExtBean) {
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(dp2px(context!!, 20), dp2px(context!!, 15), 0, 0)
        // The audio view is created with clicks enabled for its ext entry.
        container.addView(AudioView(context).setEnableClick(true, extBean).create(), layoutParams)
    }

    private fun bindImageGridView(container: LinearLayout, urlList: List<String>) {
        if (urlList.isNotEmpty()) {
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(dp2px(context!!, 20), dp2px(context!!, 15), 0, 0)
            val ig = ImageGridView(context)
            // The grid width is the screen width minus dp2px of 128. A tap opens the image viewer
            // with the whole URL list and the value the grid passes to the lambda.
            container.addView(ig.setViewWidth(DisplayManager.getScreenWidth() - dp2px(context!!, 128))
                    .setData(urlList.toMutableList()).create {
                        ImageWatcherActivity.start(context!!, urlList as ArrayList<String>, it)
                    }, layoutParams)
        }
    }

    /**
     * Adds a TopicView with a 7 dp left and 10 dp top margin; the view comes only from create(),
     * and nothing from holder, data or clickable reaches it.
     */
    private fun bindTopicView(holder: CommonViewHolder, container: LinearLayout, data: Moment, clickable: Boolean) {
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(dp2px(context!!, 7), dp2px(context!!, 10), 0, 0)
        val tv = TopicView(context)
        container.addView(tv.create(), layoutParams)
    }

    /**
     * Visibility is set again because removing the children leaves the container's own visibility
     * unchanged.
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }
}
