/*
 * Shows one comment as a header row, followed by one row per reply, with every row built from the
 * same item layout. Row 0 is the header and row n shows datas[n-1]. Binding the header only stores
 * its views in lateinit fields, so renderCommentDetails must run after row 0 has been bound or
 * those fields are still unset. Reply rows are filled by bindCommonView and bindSubView, which
 * clear the row's content container and add text, audio or image-grid children. Like and unlike
 * taps change the counts and icons on screen first, then pass the new status and the item id to a
 * callback, where status 1 selects the like icon and 2 the unlike icon.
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
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.mvp.model.CommentDTO
import com.norvetia.muma.mvp.model.CommentInfo
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.model.ReplyBean
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder

/**
 * itemCLickListener receives the tapped reply, and clickLikeOrUnlikeListener receives vote changes
 * on reply rows only; renderCommentDetails takes its own listener for the header.
 */
class EvaluateDetailsAdapter(var context: Context, val datas: List<ReplyBean>, private val itemCLickListener: (ReplyBean) -> Unit,
        val clickLikeOrUnlikeListener: (status: Int, replyId: Int) -> Unit)
    : RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * View types returned by getItemViewType; the header is always position 0, and every other
     * position is a reply.
     */
    companion object {
        const val ITEM_COMMENT_DETAILS = 1
        const val ITEM_COMMENT_LIST = 2
    }

    /**
     * Holds the comment most recently passed to renderCommentDetails.
     */
    private var targetComment: CommentInfo? = null
    /**
     * Header views are captured when position 0 is bound and are later filled by
     * renderCommentDetails; reading them before that bind throws because they are lateinit.
     */
    private lateinit var evaluateFace: CornerImageView
    private lateinit var evaluateTime: TextView
    private lateinit var evaluateNickName: TextView
    private lateinit var evaluateUnLikeNum: TextView
    private lateinit var evaluateLikeNum: TextView
    private lateinit var evaluateFrameLayout: LinearLayout
    private lateinit var evaluateIvLike: ImageView
    private lateinit var evaluateIvUnLike: ImageView
    private lateinit var evaluateLLLike: LinearLayout
    private lateinit var evaluateLLUnLike: LinearLayout


    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_COMMENT_DETAILS -> {
                // The header gets a white background so it stands apart from the gray reply rows
                // below it.
                holder.getView<LinearLayout>(R.id.container).setBackgroundColor(Color.WHITE)
                evaluateFace = holder.getView(R.id.cir_face)
                evaluateTime = holder.getView(R.id.tv_evaluate_time)
                evaluateNickName = holder.getView(R.id.tv_evaluate_nickname)
                evaluateLLUnLike = holder.getView(R.id.ll_unlike)
                evaluateLLLike = holder.getView(R.id.ll_like)
                evaluateIvLike = holder.getView(R.id.iv_like)
                evaluateIvUnLike = holder.getView(R.id.iv_unlike)
                evaluateLikeNum = holder.getView(R.id.tv_like_num)
                evaluateUnLikeNum = holder.getView(R.id.tv_unlike_num)
                evaluateFrameLayout = holder.getView(R.id.flexbox)
            }
        //comment list
            else -> {
                // Every reply position is shifted down by one because of the header, so position 1
                // shows datas[0].
                holder.getView<LinearLayout>(R.id.container).setBackgroundColor(Color.parseColor("#F8F8F8"))
                bindCommonView(holder, datas[position - 1])
                bindSubView(datas[position - 1], holder, holder.getView(R.id.flexbox))
                // The listener captures this bind's position, so it always reports the reply that
                // was shown when the row was bound.
                holder.setOnItemClickListener(View.OnClickListener {
                    itemCLickListener(datas[position - 1])
                })
            }
        }
    }

    /**
     * The extra item is the header, so an empty reply list still gives a count of 1.
     */
    override fun getItemCount(): Int = datas.size + 1

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_COMMENT_DETAILS
            else -> ITEM_COMMENT_LIST
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        // Both view types inflate the same layout; only the binding code differs.
        val view = LayoutInflater.from(context).inflate(R.layout.item_evaluete, parent, false)
        return CommonViewHolder(view, viewType)
    }

    /**
     * 头布局
     */
    fun renderCommentDetails(commentDTO: CommentDTO, clickLikeOrUnlikeListener: (status: Int, targetId: Int) -> Unit) {
        targetComment = commentDTO.comment
        commentDTO.comment.apply {
            // A null icon URL skips loading, so the image view keeps whatever it showed before.
            fromIconUrl?.let { evaluateFace.displayFromInternet(it) }
            evaluateTime.text = getRecentTimeFormat(getTimeLong(createTime))
            evaluateNickName.text = fromNickName
            // Clearing first stops a second call from stacking a new set of content views under
            // the old ones.
            resetFrameContainer(evaluateFrameLayout)
            if (content.isNotEmpty()) {
                bindTextView(evaluateFrameLayout, content, 10, "#000000", 14f)
            }
            // Audio is added only for type 1, and only from the first ext entry.
            if (commentDTO.commentExts.isNotEmpty() && type == 1) {
                bindAudioView(evaluateFrameLayout, commentDTO.commentExts[0])
            }
            // For type 2, extUrls holds comma-separated image URLs: "a.jpg,b.jpg" gives two grid
            // cells, and "a.jpg" is wrapped as a one-item list.
            extUrls?.let {
                if (type == 2) {
                    if (it.isNotEmpty()) {
                        if (it.contains(",")) {
                            val split = it.split(",")
                            bindImageGridView(evaluateFrameLayout, split, 10, 94)
                        } else {
                            bindImageGridView(evaluateFrameLayout, arrayListOf(it), 10, 94)
                        }
                    }
                }
            }
            // These locals are captured by both click lambdas, so they carry the current counts
            // and status from one tap to the next until the header is rendered again.
            var voteNum = voteSum
            var unVoteNum = stampSum
            var status = 0
            // When voteJnl is null, status stays 0 and the icons' selected state is not changed
            // here; a status other than 0, 1 or 2 also leaves the icons unchanged.
            commentDTO.voteJnl?.let {
                status = it.voteStatus
                when (status) {
                    0 -> {
                        evaluateIvLike.isSelected = false
                        evaluateIvUnLike.isSelected = false
                    }

                    1 -> {
                        evaluateIvLike.isSelected = true
                        evaluateIvUnLike.isSelected = false
                    }

                    2 -> {
                        evaluateIvLike.isSelected = false
                        evaluateIvUnLike.isSelected = true
                    }
                }
            }
            evaluateLikeNum.text = voteNum.toString()
            evaluateUnLikeNum.text = unVoteNum.toString()
            // Like tap: 0 becomes 1 with likes +1, 1 becomes 0 with likes −1, and 2 becomes 1
            // moving a vote over, e.g. 5 likes and 3 unlikes become 6 and 2.
            evaluateLLLike.setOnClickListener {
                when (status) {
                    0 -> {
                        evaluateLikeNum.text = (voteNum + 1).toString()
                        evaluateIvLike.isSelected = true
                        voteNum += 1
                        status = 1
                    }
                    1 -> {
                        evaluateLikeNum.text = (voteNum - 1).toString()
                        evaluateIvLike.isSelected = false
                        voteNum -= 1
                        status = 0
                    }
                    2 -> {
                        evaluateIvLike.isSelected = true
                        evaluateIvUnLike.isSelected = false
                        evaluateUnLikeNum.text = (unVoteNum - 1).toString()
                        voteNum += 1
                        unVoteNum -= 1
                        evaluateLikeNum.text = (voteNum).toString()
                        status = 1
                    }
                }
                // The callback runs after the local update with the new status and the comment's
                // id, which comes from the apply receiver.
                clickLikeOrUnlikeListener(status, id)
            }
            // Unlike tap mirrors the like tap: 0 becomes 2 with unlikes +1, 1 becomes 2 moving one
            // vote from likes to unlikes, and 2 becomes 0 with unlikes −1.
            evaluateLLUnLike.setOnClickListener {
                when (status) {
                    0 -> {
                        evaluateUnLikeNum.text = (unVoteNum + 1).toString()
                        evaluateIvUnLike.isSelected = true
                        unVoteNum += 1
                        status = 2
                    }
                    1 -> {
                        unVoteNum += 1
                        voteNum -= 1
                        evaluateIvLike.isSelected = false
                        evaluateIvUnLike.isSelected = true
                        evaluateUnLikeNum.text = unVoteNum.toString()
                        evaluateLikeNum.text = (voteNum).toString()
                        status = 2
                    }
                    2 -> {
                        evaluateIvUnLike.isSelected = false
                        evaluateUnLikeNum.text = (unVoteNum - 1).toString()
                        unVoteNum -= 1
                        status = 0
                    }
                }
                clickLikeOrUnlikeListener(status, id)
            }
        }
    }

    /**
     * bind common view
     */
    private fun bindCommonView(holder: CommonViewHolder, bean: ReplyBean) {
        // Recycled holders keep the icon state of the row they showed before, so both icons are
        // cleared before voteJnl is read, which may be null.
        holder.getView<ImageView>(R.id.iv_like).isSelected = false
        holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
        bean.reply.apply {
            // The image view is handed over through the holder's callback, and nothing is loaded
            // when fromIconUrl is null.
            holder.setImageUri(R.id.cir_face) { _, img ->
                fromIconUrl?.let {
                    img.displayFromInternet(it)
                }
            }
            holder.setText(R.id.tv_evaluate_time, getRecentTimeFormat(getTimeLong(createTime)))
            holder.setText(R.id.tv_evaluate_nickname, fromNickName.toString())
            holder.setText(R.id.tv_like_num, voteSum.toString())
            holder.setText(R.id.tv_unlike_num, stampSum.toString())
            // Each bind makes fresh counters from the bean and replaces both listeners, so taps
            // made before a rebind are not kept unless the bean itself changes.
            var voteNum = voteSum
            var unVoteNum = stampSum
            var status = 0
            bean.voteJnl?.let {
                status = it.voteStatus
                when (status) {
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
            }
            holder.setText(R.id.tv_like_num, voteNum.toString())
            holder.setText(R.id.tv_unlike_num, unVoteNum.toString())
            //像
            holder.getView<LinearLayout>(R.id.ll_like).setOnClickListener {
                // These are the same state changes as the header's like button, applied to this
                // holder's views.
                when (status) {
                    0 -> {
                        holder.setText(R.id.tv_like_num, (voteNum + 1).toString())
                        holder.getView<ImageView>(R.id.iv_like).isSelected = true
                        voteNum += 1
                        status = 1
                    }
                    1 -> {
                        holder.setText(R.id.tv_like_num, (voteNum - 1).toString())
                        holder.getView<ImageView>(R.id.iv_like).isSelected = false
                        voteNum -= 1
                        status = 0
                    }
                    2 -> {
                        holder.getView<ImageView>(R.id.iv_like).isSelected = true
                        holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
                        holder.setText(R.id.tv_unlike_num, (unVoteNum - 1).toString())
                        voteNum += 1
                        unVoteNum -= 1
                        holder.setText(R.id.tv_like_num, (voteNum).toString())
                        status = 1
                    }
                }
                // The reply's id and the new status go to the adapter's constructor listener.
                clickLikeOrUnlikeListener(status, id)
            }
            //不像
            holder.getView<LinearLayout>(R.id.ll_unlike).setOnClickListener {
                // These are the same state changes as the header's unlike button.
                when (status) {
                    0 -> {
                        holder.setText(R.id.tv_unlike_num, (unVoteNum + 1).toString())
                        holder.getView<ImageView>(R.id.iv_unlike).isSelected = true
                        unVoteNum += 1
                        status = 2
                    }
                    1 -> {
                        unVoteNum += 1
                        voteNum -= 1
                        holder.getView<ImageView>(R.id.iv_like).isSelected = false
                        holder.getView<ImageView>(R.id.iv_unlike).isSelected = true
                        holder.setText(R.id.tv_unlike_num, unVoteNum.toString())
                        holder.setText(R.id.tv_like_num, (voteNum).toString())
                        status = 2
                    }
                    2 -> {
                        holder.getView<ImageView>(R.id.iv_unlike).isSelected = false
                        holder.setText(R.id.tv_unlike_num, (unVoteNum - 1).toString())
                        unVoteNum -= 1
                        status = 0
                    }
                }
                clickLikeOrUnlikeListener(status, id)
            }
        }
    }

    /**
     * bind sub-item view
     */
    private fun bindSubView(bean: ReplyBean, holder: CommonViewHolder, container: LinearLayout) {
        // A recycled holder's container still holds the previous reply's views, so it is emptied
        // before new content is added.
        resetFrameContainer(container)
        bean.reply.apply {
            if (content.isNotEmpty()) {
                bindTextView(container, content, 10, "#000000", 14f)
            }
            // Text, audio and images follow the same type rules as the header, using replyExts and
            // the reply's extUrls.
            if (bean.replyExts.isNotEmpty() && type == 1) {
                bindAudioView(container, bean.replyExts[0])
            }
            extUrls?.let {
                if (type == 2) {
                    if (it.isNotEmpty()) {
                        if (it.contains(",")) {
                            val split = it.split(",")
                            bindImageGridView(container, split, 10, 94)
                        } else {
                            bindImageGridView(container, arrayListOf(it), 10, 94)
                        }
                    }
                }
            }
        }
    }

    /**
     * 绑定TextView
     */
    private fun bindTextView(container: LinearLayout, str: String, top: Int, color: String,size: Float, isTopic:Boolean=false) {
        // isTopic wraps the text in '#' characters; the top padding is applied as raw pixels,
        // while the line spacing is converted from 3dp.
        val textView = TextView(context)
        textView.text = if (isTopic) "#$str#" else str
        textView.textSize=size
        textView.setLineSpacing(textView.context.dp2px(3).toFloat(), 1f)
        textView.setPadding(0, top, 0, 0)
        textView.setTextColor(Color.parseColor(color))
        container.addView(textView)
    }

    /**
     * 绑定AudioView
     */
    private fun bindAudioView(container: LinearLayout, extBean: ExtBean) {
        // The audio view sits 10dp below the content before it and only takes the space it needs.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, context.dp2px(10), 0, 0)
        val audioView = AudioView(context)
                .setEnableClick(true, extBean)
                .create()
        container.addView(audioView, layoutParams)
    }

    /**
     * 绑定ImageGridView，点击图片打开大图浏览
     */
    private fun bindImageGridView(container: LinearLayout, urlList: List<String>, top: Int, imgMargin: Int) {
        // An empty list adds no view at all.
        if (urlList.isNotEmpty()) {
            var layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(0, context.dp2px(top), 0, 0)
            // The grid width is the screen width minus imgMargin in dp, so a margin of 94 leaves
            // the screen width less 94dp.
            val viewWith = DisplayManager.getScreenWidth() - context.dp2px(imgMargin)
            val gridView = ImageGridView(context)
                    .setViewWidth(viewWith)
                    .setData(urlList.toMutableList())
                    .create {
                        // Tapping an image opens ImageWatcherActivity with the whole URL list and
                        // the value the grid passes for the tapped image.
                        ImageWatcherActivity.start(context, urlList as ArrayList<String>, it)
                    }

            container.addView(gridView, layoutParams)
        }
    }


    /**
     * 重置Container状态
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        // The container is made visible again in case it was hidden before, and all of its child
        // views are removed.
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }
}
