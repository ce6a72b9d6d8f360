/*
 * Feeds a RecyclerView that shows a list of comments, optionally under one header row for an
 * article or a status post, with an empty-state row when there are no comments. pageType is fixed
 * for the adapter's life, and getItemCount and getItemViewType derive the rows from it and from
 * datas. onCreateViewHolder inflates a layout by row type, and onBindViewHolder fills comment rows
 * directly. Header rows are only captured into lateinit fields at bind time. The owner then calls
 * renderArticleDetails or renderStatusDetails, and later renderPriseVote, renderFollow or
 * renderIsSelf, all of which write into those captured views, so these calls must come after the
 * header has been bound. Like and unlike taps update the counts on screen at once and report the
 * new state and id through listeners.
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
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.replaceWithDot
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.model.ArticleDetailsWrapper
import com.norvetia.muma.mvp.model.CommentListBean
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.model.ReplyInfo
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.EvaluateDetailsActivity
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.widget.dialog.TipDialog
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.EvaluateView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType
import com.zzhoujay.richtext.callback.OnImageClickListener

/**
 * pageType should be one of the companion constants. ITEM_COMMENT_LIST gives a bare list, while
 * ITEM_ARTICLE_DETAILS and ITEM_STATUS_DETAILS add a header at position 0.
 * clickLikeOrUnlikeListener is called from comment rows with the new vote state (0, 1 or 2) and
 * then the comment id.
 */
class EvaluateAdapter(
    var context: Context,
    private val pageType: Int,
    val datas: MutableList<CommentListBean>,
    private val clickLikeOrUnlikeListener: (Int, Int) -> Unit //点赞或者踩, 评论id
) :
    RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * Article praise state last confirmed through renderArticleDetails or renderPriseVote: 1 means
     * praised, and any other value is drawn as not praised. Praise clicks read it but do not
     * change it.
     */
    private var voteStatus: Int = 0
    /**
     * Article praise total. It is only displayed by renderArticleDetails and renderPriseVote; the
     * click handler and updateVoteSum change it without redrawing it.
     */
    private var voteSum: Int = 0
    /**
     * Last confirmed article praise total, used as the base in renderPriseVote so that provisional
     * changes to voteSum cannot build up.
     */
    private var confirmedVoteSum: Int = 0

    /**
     * Chooses a layout per row type. Any unknown type falls back to the comment layout, so a
     * holder is always returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val inflater = LayoutInflater.from(context)
        val layoutId: Int
        when (viewType) {
            ITEM_COMMENT_LIST -> {
                layoutId = R.layout.item_evaluete
            }
            ITEM_ARTICLE_DETAILS -> {
                layoutId = R.layout.item_head_view_for_articles_details
            }
            ITEM_STATUS_DETAILS -> {
                layoutId = R.layout.item_head_view_for_status_details
            }
            ITEM_EMPTY -> {
                layoutId = R.layout.item_empty_view1 //empty
            }
            else -> {
                layoutId = R.layout.item_evaluete
            }
        }
        val view = inflater.inflate(layoutId, parent, false)
        return CommonViewHolder(view, viewType)
    }

    /**
     * Used both as pageType values for the constructor and as view types; ITEM_EMPTY is only a
     * view type in getItemViewType.
     */
    companion object {
        //文章详情视图
        const val ITEM_ARTICLE_DETAILS = 1
        //动态详情视图
        const val ITEM_STATUS_DETAILS = 2
        //评论列表视图
        const val ITEM_COMMENT_LIST = 3
        //空视图
        const val ITEM_EMPTY = 4
    }

    /**
     * The article header's views. They are assigned in onBindViewHolder and used by
     * renderArticleDetails and renderPriseVote; touching them before the header is bound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var articleTitle: TextView
    private lateinit var articleAuthorFace: CornerImageView
    private lateinit var articleAuthor: TextView
    private lateinit var articlePublishTime: TextView
    private lateinit var articleReadNum: TextView
    private lateinit var articleContent: TextView
    private lateinit var articlePraiseNum: TextView
    private lateinit var articlePraiseTextTip: TextView
    private lateinit var articlePraiseLLTip: LinearLayout
    private lateinit var articlePraiseImgTip: ImageView

    /**
     * The status header's views, assigned the same way and used by renderStatusDetails,
     * renderIsSelf and renderFollow.
     */
    private lateinit var statusFace: CornerImageView
    private lateinit var statusPublishTime: TextView
    private lateinit var statusNickName: TextView
    private lateinit var statusCommentNum: TextView
    private lateinit var statusLike: LinearLayout
    private lateinit var statusUnLike: LinearLayout
    private lateinit var statusIvLike: ImageView
    private lateinit var statusIvUnLike: ImageView
    private lateinit var statusLikeNum: TextView
    private lateinit var statusUnLikeNum: TextView
    private lateinit var statusFrameLayout: LinearLayout
    //关注按钮
    private lateinit var statusRlFollow: RelativeLayout
    private lateinit var tvAlreadyAttention: TextView //已关注
    private lateinit var tvAddAttention: TextView  //+关注
    private lateinit var llHxAttention: LinearLayout  //互相关注

    /**
     * With a header the count is one more than datas, or 2 when datas is empty (header plus empty
     * row). For example, an article page with 3 comments gives 4 rows and an empty one gives 2.
     */
    override fun getItemCount(): Int {
        //如果是纯列表 不收取头部
        if (pageType == ITEM_COMMENT_LIST) {
            return datas.size
        } else {
            return if (datas.isEmpty()) 2 else datas.size + 1
        }
    }

    /**
     * Position 0 is the header on detail pages. Every other position is a comment, or the single
     * empty row when datas is empty. This must agree with getItemCount and with the position - 1
     * offset in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        when (pageType) {
            ITEM_COMMENT_LIST ->
                return ITEM_COMMENT_LIST
            ITEM_ARTICLE_DETAILS ->
                return if (position == 0) ITEM_ARTICLE_DETAILS else if (datas.isEmpty()) ITEM_EMPTY else ITEM_COMMENT_LIST
            ITEM_STATUS_DETAILS ->
                return if (position == 0) ITEM_STATUS_DETAILS else if (datas.isEmpty()) ITEM_EMPTY else ITEM_COMMENT_LIST
            else ->
                return ITEM_COMMENT_LIST
        }
    }


    /**
     * Uses its own getItemViewType rather than holder.itemViewType, so the row type always follows
     * the current pageType and datas.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            // Header binding only records the views. Their content comes from renderArticleDetails
            // once the data is loaded, and rebinding the header re-points the fields at the
            // current holder's views.
            ITEM_ARTICLE_DETAILS -> {//文章详情
                articleTitle = holder.getView(R.id.tv_article_title) as TextView
                articleAuthor = holder.getView(R.id.tv_article_author) as TextView
                articleAuthorFace = holder.getView(R.id.iv_article_author_face) as CornerImageView
                articlePublishTime = holder.getView(R.id.tv_article_publish_time) as TextView
                articleReadNum = holder.getView(R.id.tv_article_read_num) as TextView
                articleContent = holder.getView(R.id.tv_article_content) as TextView
                articlePraiseNum = holder.getView(R.id.tv_article_praise_num) as TextView
                articlePraiseTextTip = holder.getView(R.id.tv_praise_tip) as TextView
                articlePraiseLLTip = holder.getView(R.id.ll_prise_tip) as LinearLayout
                articlePraiseImgTip = holder.getView(R.id.iv_praise) as ImageView
            }
            // Same for the status header; the owner fills it through renderStatusDetails,
            // renderFollow and renderIsSelf.
            ITEM_STATUS_DETAILS -> {//动态详情
                statusFace = holder.getView(R.id.iv_article_author_face) as CornerImageView
                statusPublishTime = holder.getView(R.id.tv_publish_time) as TextView
                statusNickName = holder.getView(R.id.tv_nickname) as TextView
                statusCommentNum = holder.getView(R.id.tv_comment_num) as TextView
                statusLike = holder.getView(R.id.ll_like) as LinearLayout
                statusUnLike = holder.getView(R.id.ll_unlike) as LinearLayout
                statusIvLike = holder.getView(R.id.iv_like) as ImageView
                statusIvUnLike = holder.getView(R.id.iv_unlike) as ImageView
                statusLikeNum = holder.getView(R.id.tv_like_num) as TextView
                statusUnLikeNum = holder.getView(R.id.tv_unlike_num) as TextView
                statusFrameLayout = holder.getView(R.id.ll_parent) as LinearLayout
                statusRlFollow = holder.getView(R.id.rl_follow) as RelativeLayout
                tvAddAttention = holder.getView(R.id.tv_add_attention) as TextView
                tvAlreadyAttention = holder.getView(R.id.tv_already_attention) as TextView
                llHxAttention = holder.getView(R.id.ll_hx_attention) as LinearLayout
            }

            ITEM_COMMENT_LIST -> {//列表
                // Removes the header offset on detail pages, so with a header, position 1 maps to
                // datas[0].
                val pos = if (pageType == ITEM_COMMENT_LIST) position else position - 1
                // The counts and vote icons are bound first, then the variable content area under
                // the comment.
                bindCommonView(holder, datas[pos])
                bindSubView(datas[pos], holder, holder.getView(R.id.ll_parent) as LinearLayout)
            }
            ITEM_EMPTY -> {//空
                (holder.getView(R.id.iv_empty) as ImageView).setImageResource(R.drawable.icon_empty1)
                (holder.getView(R.id.tv_content) as TextView).text = "还没有人评论喔~"
            }
        }
    }


    /**
     * Fills the cached article header and sets up the praise tap. articlePriseListener receives
     * the article id and the requested state, 1 to praise or 0 to cancel. The result is expected
     * to come back through renderPriseVote.
     */
    fun renderArticleDetails(
        articleWrapper: ArticleDetailsWrapper.Article, articlePriseListener: (Int, Int) -> Unit
    ) {
        val article = articleWrapper.article
        articleTitle.text = article.headline
        articleAuthorFace.displayFromInternet(article.authorFace)
        articleAuthor.text = article.authorName
        // createTime is converted to a long and formatted as an absolute time, whereas comments
        // and statuses use getRecentTimeFormat.
        articlePublishTime.text = article.createTime.getTimeLong().getTimeFormat()
        // The shown read count is the sum of both counters; for example, initBrowseSum 100 and
        // browseSum 23 show "阅读 123".
        articleReadNum.text = "阅读 ${article.initBrowseSum + article.browseSum}"

        // Renders article.content as HTML into the TextView, with clickable images that open the
        // image viewer.
        RichText.from(article.content)
            .type(RichType.html)
            .autoFix(true)
            .scaleType(ImageHolder.ScaleType.fit_center)
            .size(Int.MAX_VALUE, Int.MIN_VALUE)
            .clickable(true)
            .imageClick(object : OnImageClickListener {
                override fun imageClicked(imageUrls: List<String>, position: Int) {
                    // The URL list is copied into an ArrayList before being passed to the viewer.
                    ImageWatcherActivity.start(context, ArrayList(imageUrls), position)
                }
            }).into(articleContent)


        // The displayed total adds the initial offset to the real count. Both voteSum and the
        // confirmed base are reset here, so a new render discards any pending provisional change.
        voteSum = article.initVoteSum + article.voteSum
        confirmedVoteSum = voteSum
        articlePraiseNum.text = voteSum.toString()
        articlePraiseTextTip.isSelected = articleWrapper.voteStatus == 1
        articlePraiseLLTip.isSelected = articleWrapper.voteStatus == 1
        articlePraiseImgTip.isSelected = articleWrapper.voteStatus == 1


        // Captured after the highlight is drawn. The click handler below reads this field on each
        // tap rather than the value at render time.
        voteStatus = articleWrapper.voteStatus
        articlePraiseLLTip.setOnClickListener {
            // voteSum changed here is only provisional; renderPriseVote recomputes the shown total
            // from confirmedVoteSum and the confirmed state, and voteStatus itself arrives through
            // renderPriseVote.
            if (voteStatus == 0) voteSum++ else voteSum--
            articlePriseListener(
                article.id,
                if (voteStatus == 0) 1 else 0
            )


        }
    }

    /**
     * The clickLikeOrUnlikeListener parameter shadows the constructor property, so status votes go
     * to the caller's listener as (new state, talk id) and not to the comment-row listener. The
     * counts and state live in local variables captured by the two click handlers, so each call
     * starts again from talk's values.
     */
    fun renderStatusDetails(
        talk: Talk,
        attentionListener: () -> Unit,
        clickLikeOrUnlikeListener: (Int, Int) -> Unit
    ) {
        val talkInfo = talk.talk
        // 0 is no vote, 1 is liked and 2 is stamped. The value stays 0 and both icons keep their
        // current selection when talk.voteJnl is null.
        var statusVoteStatus = 0
        var statusVoteSum = talkInfo.voteSum
        var statusStampSum = talkInfo.stampSum


        talkInfo.nickName?.let {
            // replaceWithDot(15) is applied before display; a null nickname leaves the previous
            // text in place.
            statusNickName.text = it.replaceWithDot(15)
        }
        statusPublishTime.text = talkInfo.createTime.getTimeLong().getRecentTimeFormat()
        statusCommentNum.text = talkInfo.commentSum.toString()

        talk.voteJnl?.let {
            statusVoteStatus = it.voteStatus
            // A state outside 0 to 2 leaves the icons untouched, and the tap handlers below then
            // change nothing except calling the listener with that same state.
            when (statusVoteStatus) {
                0 -> {
                    statusIvLike.isSelected = false
                    statusIvUnLike.isSelected = false
                }
                1 -> {
                    statusIvLike.isSelected = true
                    statusIvUnLike.isSelected = false
                }
                2 -> {
                    statusIvLike.isSelected = false
                    statusIvUnLike.isSelected = true
                }
            }
        }

        // These read talkInfo directly; only the local copies are changed by later taps.
        statusLikeNum.text = talkInfo.voteSum.toString()
        statusUnLikeNum.text = talkInfo.stampSum.toString()


        // A like tap cycles the state: 0→1 adds a like, 1→0 removes it, and 2→1 moves the vote
        // from stamp to like. For example, 5 likes and 2 stamps in state 2 become 6 and 1 in state
        // 1, and the listener gets (1, id).
        statusLike.setOnClickListener {
            when (statusVoteStatus) {
                0 -> {
                    statusVoteSum++
                    statusLikeNum.text = statusVoteSum.toString()
                    statusIvLike.isSelected = true
                    statusVoteStatus = 1
                }
                1 -> {
                    statusVoteSum--
                    statusLikeNum.text = statusVoteSum.toString()
                    statusIvLike.isSelected = false
                    statusVoteStatus = 0
                }
                2 -> {
                    statusVoteSum++
                    statusStampSum--
                    statusIvLike.isSelected = true
                    statusIvUnLike.isSelected = false
                    statusUnLikeNum.text = statusStampSum.toString()
                    statusLikeNum.text = statusVoteSum.toString()
                    statusVoteStatus = 1
                }
            }

            // The listener always receives the state after the change, so the caller is told the
            // target state rather than the tap.
            clickLikeOrUnlikeListener(statusVoteStatus, talkInfo.id)

        }


        // An unlike tap mirrors the like tap: 0→2 adds a stamp, 1→2 moves a like to a stamp, and
        // 2→0 removes the stamp.
        statusUnLike.setOnClickListener {
            // 点赞 点赞数+1  高亮  点赞数-1 取消高亮
            // 踩   踩数+1    转高亮   点赞数-1 取消高亮
            //      踩数-1    取消高亮
            when (statusVoteStatus) {
                0 -> {
                    statusStampSum++
                    statusUnLikeNum.text = statusStampSum.toString()
                    statusIvUnLike.isSelected = true
                    statusVoteStatus = 2
                }
                1 -> {
                    statusStampSum++
                    statusVoteSum--
                    statusIvLike.isSelected = false
                    statusIvUnLike.isSelected = true
                    statusUnLikeNum.text = statusStampSum.toString()
                    statusLikeNum.text = statusVoteSum.toString()
                    statusVoteStatus = 2
                }
                2 -> {
                    statusStampSum--
                    statusIvUnLike.isSelected = false
                    statusUnLikeNum.text = statusStampSum.toString()
                    statusVoteStatus = 0
                }
            }
            clickLikeOrUnlikeListener(statusVoteStatus, talkInfo.id)


        }


        talkInfo.faceUrl?.let {
            statusFace.displayFromInternet(it)
        }


        // The status body is rebuilt from scratch each time. Without clearing it, earlier topic,
        // text and media views would stack up under the new ones.
        resetFrameContainer(statusFrameLayout)

        // 话题内容
        talkInfo.topicName?.let {
            // A topic is shown first, wrapped in # marks and colored; empty or null topics and
            // contents add nothing.
            if (it.isNotEmpty()) bindTextView(statusFrameLayout, it, 10, "#FF7A80", 16F, true)
        }
        talkInfo.content?.let {
            if (it.isNotEmpty()) bindTextView(statusFrameLayout, it, 10, "#3F3F3F", 16F)
        }

        // Only the first extension entry is used, for type 1 (audio) and type 3 (video); other
        // types add no media view here.
        if (talk.extList.isNotEmpty()) {
            // 视频或者音频
            when (talkInfo.type) {
                1 -> bindAudioView(statusFrameLayout, talk.extList[0])
                3 -> bindVideoVIew(
                    statusFrameLayout,
                    talk.extList[0],
                    context.resources.getDimension(R.dimen.dp_192).toInt()//动态详情高度
                )
            }
        }

        // 图集
        if (talkInfo.type == 2) {
            bindImageGridView(statusFrameLayout, talk.extUrls, 17, 32)
        }

        //头像点击事件
        statusFace.setOnClickListener {
            AnotherMCircleActivity.start(context, talkInfo.userId)
        }
        // Follow taps call attentionListener at once, while unfollow from either the followed or
        // the mutual state goes through a confirmation dialog and calls it only from the dialog's
        // second callback. The caller is then expected to redraw with renderFollow.
        tvAddAttention.setOnClickListener {
            attentionListener()

        }
        tvAlreadyAttention.setOnClickListener {
            TipDialog.init(context).create("确认取消关注吗？",
                {},
                { attentionListener() }).show()
        }
        llHxAttention.setOnClickListener {
            TipDialog.init(context).create("确认取消关注吗？",
                {},
                { attentionListener() }).show()
        }
    }

    /**
     * Adds a video view below the existing content, with the caller's height (dp_192 for statuses,
     * dp_160 for comments) and a dp_10 top margin.
     */
    private fun bindVideoVIew(
        container: LinearLayout,
        extBean: ExtBean,
        videoHeight: Int
    ) {
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            videoHeight
        )
        layoutParams.setMargins(
            0, context.resources.getDimension(R.dimen.dp_10)
                .toInt(), 0, 0
        )
        val create = VideoView(context).create(extBean)
        container.addView(create, layoutParams)

    }

    //修改点赞的文章数量
    fun updateVoteSum(status: Int) {
        // Applies the same 0-means-increment rule as the praise click; renderPriseVote derives the
        // shown total from the confirmed total and state.
        if (status == 0) voteSum++ else voteSum--
    }

    /**
     * Stores the confirmed state, derives voteSum from the last confirmed total plus the change of
     * state, and redraws the highlight and the total.
     */
    fun renderPriseVote(vs: Int) {
        // The new total is the confirmed base plus the change in state. For example, with base 10
        // and state 0, vs = 1 gives 11; a later vs = 0 from state 1 gives 11 + 0 - 1 = 10. A
        // repeated vs leaves the total unchanged.
        voteSum = confirmedVoteSum + vs - voteStatus
        confirmedVoteSum = voteSum
        voteStatus = vs
        articlePraiseTextTip.isSelected = vs == 1
        articlePraiseLLTip.isSelected = vs == 1
        articlePraiseImgTip.isSelected = vs == 1
        articlePraiseNum.text = voteSum.toString()
    }

    /**
     * Both vote icons are cleared first because holders are recycled. A row with no voteJnl would
     * otherwise keep the icons of the comment it showed before.
     */
    private fun bindCommonView(holder: CommonViewHolder, bean: CommentListBean) {
        //常规view
        (holder.getView(R.id.iv_like) as ImageView).isSelected = false
        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false


        val comment = bean.commentDTO.comment
        // The avatar is loaded only when fromIconUrl is not null. A tap on it opens that user's
        // circle page, and a tap on the row opens the comment details.
        holder.setImageUri(R.id.iv_article_author_face) { _, img ->
            comment.fromIconUrl?.let { img.displayFromInternet(it) }
            img.setOnClickListener {
                AnotherMCircleActivity.start(context, comment.fromUid)
            }
        }
        holder.setText(R.id.tv_evaluate_time, comment.createTime.getTimeLong().getRecentTimeFormat())
        holder.setText(R.id.tv_evaluate_nickname, comment.fromNickName.toString())
        holder.setOnItemClickListener {
            EvaluateDetailsActivity.start(context, comment.id)
        }
        // The comment's vote state and counts are local to this bind and captured by the two click
        // handlers below. Taps change only these copies and the text on screen, so a rebind shows
        // the bean's values again.
        var commentVoteStatus = 0
        var commentVoteSum = comment.voteSum
        var commentStampSum = comment.stampSum


        bean.commentDTO.voteJnl?.let {
            commentVoteStatus = it.voteStatus
            // Same three states as the status header: 0 is no vote, 1 is liked and 2 is stamped.
            when (commentVoteStatus) {
                0 -> {
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                }
                1 -> {
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = true
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                }
                2 -> {
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = true
                }
            }
        }

        holder.setText(R.id.tv_like_num, commentVoteSum.toString())
        holder.setText(R.id.tv_unlike_num, commentStampSum.toString())


        (holder.getView(R.id.ll_like) as LinearLayout).setOnClickListener {
            // 点赞 点赞数+1  高亮  点赞数-1 取消高亮
            // 踩   踩数+1    转高亮   点赞数-1 取消高亮
            //      踩数-1    取消高亮
            when (commentVoteStatus) {
                0 -> {
                    commentVoteSum++
                    holder.setText(R.id.tv_like_num, commentVoteSum.toString())
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = true
                    commentVoteStatus = 1
                }
                1 -> {
                    commentVoteSum--
                    holder.setText(R.id.tv_like_num, commentVoteSum.toString())
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                    commentVoteStatus = 0
                }
                2 -> {
                    commentVoteSum++
                    commentStampSum--
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = true
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                    holder.setText(R.id.tv_unlike_num, commentStampSum.toString())
                    holder.setText(R.id.tv_like_num, commentVoteSum.toString())
                    commentVoteStatus = 1
                }
            }

            // Reports the state after the tap together with the comment id to the constructor
            // listener.
            clickLikeOrUnlikeListener(commentVoteStatus, comment.id)

        }


        (holder.getView(R.id.ll_unlike) as LinearLayout).setOnClickListener {
            // 点赞 点赞数+1  高亮  点赞数-1 取消高亮
            // 踩   踩数+1    转高亮   点赞数-1 取消高亮
            //      踩数-1    取消高亮
            when (commentVoteStatus) {
                0 -> {
                    commentStampSum++
                    holder.setText(R.id.tv_unlike_num, commentStampSum.toString())
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = true
                    commentVoteStatus = 2
                }
                1 -> {
                    commentStampSum++
                    commentVoteSum--
                    (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = true
                    holder.setText(R.id.tv_unlike_num, commentStampSum.toString())
                    holder.setText(R.id.tv_like_num, commentVoteSum.toString())
                    commentVoteStatus = 2
                }
                2 -> {
                    commentStampSum--
                    (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                    holder.setText(R.id.tv_unlike_num, commentStampSum.toString())
                    commentVoteStatus = 0
                }
            }

            clickLikeOrUnlikeListener(commentVoteStatus, comment.id)

        }


    }


    /**
     * Rebuilds the comment's variable area in a fixed order: text, then audio or video, then
     * images, then the reply preview. The clear at the start is needed because the container comes
     * from a recycled holder.
     */
    private fun bindSubView(bean: CommentListBean, holder: CommonViewHolder, container: LinearLayout) {

        resetFrameContainer(container)

        val comment = bean.commentDTO.comment


        // 评论内容
        comment.content?.let {
            if (it.isNotEmpty()) bindTextView(container, it, 10, "#000000", 14F)
        }


        // Only the first entry of commentExts is used, and only for type 1 (audio) or type 3
        // (video).
        if (bean.commentDTO.commentExts.isNotEmpty()) {
            // 视频或者音频
            when (comment.type) {
                1 -> bindAudioView(container, bean.commentDTO.commentExts[0])
                3 -> bindVideoVIew(
                    container,
                    bean.commentDTO.commentExts[0],
                    context.resources.getDimension(R.dimen.dp_160).toInt()
                )
            }
        }

        // 图片
        if (comment.type == 2 && comment.extUrls != null) {//图集
            if (comment.extUrls.isNotEmpty()) {
                comment.extUrls.let {
                    // extUrls is a single string. With commas it is split into several URLs, so
                    // "a,b" becomes two images; without commas it becomes a one-item list.
                    if (it.contains(",")) {
                        bindImageGridView(container, it.split(","), 10, 94)
                    } else {
                        bindImageGridView(container, arrayListOf(it), 10, 94)
                    }
                }
            }
        }


        // 回复
        if (bean.replys.isNotEmpty()) {
            // The reply preview is added only when replies exist; replySum is passed along
            // separately from the list.
            bindEvaluateView(holder, container, bean.replys, comment.replySum, comment.id)
        }
    }


    /**
     * Appends a TextView at the end of the container. top is applied as raw padding pixels, while
     * the line spacing is converted from 3 dp. When isTopic is set, "abc" is shown as "#abc#".
     */
    private fun bindTextView(
        container: LinearLayout, str: String, top: Int, color: String,
        size: Float, isTopic: Boolean = false
    ) {

        val tv = TextView(context)
        tv.text = if (isTopic) "#$str#" else str
        tv.textSize = size
        tv.setLineSpacing(tv.context.dp2px(3).toFloat(), 1f)
        tv.setPadding(0, top, 0, 0)
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so callers
        // pass literal hex colors.
        tv.setTextColor(Color.parseColor(color))
        container.addView(tv)
    }

    /**
     * 绑定音频视图
     */
    private fun bindAudioView(container: LinearLayout, extBean: ExtBean) {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, context.dp2px(10), 0, 0)
        // The audio view is built with its click enabled and bound to this extension entry, then
        // added with a 10 dp top margin.
        val audioView = AudioView(context).setEnableClick(true, extBean)
        container.addView(audioView.create(), layoutParams)
    }


    /**
     * An empty list adds nothing. Otherwise the grid width is the screen width minus imgMargin in
     * dp (32 for statuses, 94 for comments), and a tap opens the image viewer at the tapped index.
     */
    private fun bindImageGridView(container: LinearLayout, urlList: List<String>, top: Int, imgMargin: Int) {
        if (urlList.isEmpty()) return
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, context.dp2px(top), 0, 0)
        ImageGridView(context).setViewWidth(DisplayManager.getScreenWidth() - context.dp2px(imgMargin))
            .setData(urlList.toMutableList()).create { position ->
                ImageWatcherActivity.start(
                    context, urlList as ArrayList<String>, position
                )
            }.let {
                container.addView(it, layoutParams)
            }
    }


    /**
     * 绑定回复列表视图
     * @param holder
     * @param container
     * @param replys ReplyInfo列表
     */
    private fun bindEvaluateView(
        holder: CommonViewHolder,
        container: LinearLayout,
        replys: List<ReplyInfo>, replySum: Int, commentId: Int
    ) {
        // The reply block spans the full width under the comment, with a 10 dp gap above it.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, context.dp2px(10), 0, 0)
        // The EvaluateView callback opens the parent comment's details, using the comment id and
        // not any single reply.
        EvaluateView(context).create(replys, replySum) {
            EvaluateDetailsActivity.start(context, commentId)
        }.let {
            container.addView(it, layoutParams)
        }

    }


    /**
     * Also forces the container visible, so a container hidden elsewhere shows again when it is
     * refilled.
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }

    /**
     * When flag is true (the status belongs to the viewer), the whole follow area is hidden.
     */
    fun renderIsSelf(flag: Boolean) {
        statusRlFollow.shouldVisible(!flag)


    }

    /**
     * States 0 and 1 both show the follow button, 2 shows the followed label and 3 shows the
     * mutual label. Any other value leaves the current visibility unchanged.
     */
    fun renderFollow(followStatus: Int) {
        when (followStatus) {
            0 -> {
                tvAddAttention.visible()
                tvAlreadyAttention.gone()
                llHxAttention.gone()
            }
            1 -> {
                tvAddAttention.visible()
                tvAlreadyAttention.gone()
                llHxAttention.gone()
            }
            2 -> {
                tvAddAttention.gone()
                tvAlreadyAttention.visible()
                llHxAttention.gone()
            }
            3 -> {
                tvAddAttention.gone()
                tvAlreadyAttention.gone()
                llHxAttention.visible()
            }
        }

    }
}
