/*
 * Renders a social feed in a RecyclerView: for list types 1, 2 and 3 position 0 is a header
 * (recommended topic, banner, or topic details), and every other row is a post ("Talk") built from
 * the item_chat layout. onBindViewHolder stores the header's views in adapter fields, and the
 * public render methods fill those views later with data fetched elsewhere, so each render call
 * must come after the header has been bound. Post rows get their text, audio, image grid or video
 * views rebuilt on each bind, and like/unlike taps update counts locally before reporting the new
 * vote state through a callback. Every tap that opens a screen or votes goes through canNext,
 * which redirects to login or profile completion when needed.
 */
package com.norvetia.muma.view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.carbs.android.expandabletextview.library.ExpandableTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.norvetia.muma.R
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.getRecentTimeFormat
import com.norvetia.muma.extension.getTimeLong
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.replaceWithDot
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.AdvertisingInfo
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.TopicDetailsActivity
import com.norvetia.muma.view.activity.TopicSquareActivity
import com.norvetia.muma.view.widget.talkview.AudioView
import com.norvetia.muma.view.widget.talkview.ImageGridView
import com.norvetia.muma.view.widget.talkview.VideoView
import com.norvetia.uilibrary.DisplayManager
import com.norvetia.uilibrary.banner.BannerLayout
import com.norvetia.uilibrary.banner.indicator.BannerBottomIndicator
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.recycleView.common.CommonViewHolder
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichType
import com.zzhoujay.richtext.callback.OnImageClickListener

import java.text.DecimalFormat

/**
 * type selects the list variant (1, 2 or 3 add a header row at position 0; 4 has none), and the
 * three lambdas forward item taps, avatar taps (with the user id) and vote changes (new vote
 * status, talk id) to the owner.
 */
class SquareAdapter(val context: Context,
                    val datas: MutableList<Talk>,
                    val type: Int,
                    private val clickItemListener: (Talk) -> Unit,
                    private val clickHeaderListener: (Int) -> Unit,
                    private val clickLikeOrUnlikeListener: (Int, Int) -> Unit) :

        RecyclerView.Adapter<CommonViewHolder>() {
    /**
     * Created once from the constructor's context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private var mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Header views are lateinit and assigned only when the header row binds; touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var banner: BannerLayout
    private lateinit var bannerContainer: LinearLayout
    private lateinit var bannerIndicator: BannerBottomIndicator
    private lateinit var bestTopicTitle: TextView
    private lateinit var bestTopicDesc: TextView
    private lateinit var bestTopicBg: ImageView
    /**
     * Set by renderTopicTodayBest; stays 0 until then, and that 0 is what the recommend card would
     * open.
     */
    private var topicId: Int = 0

    /**
     * Topic-details header views, assigned in the ITEM_TOPIC_DETAILS_TOP branch and filled by
     * renderTopicDetails.
     */
    private lateinit var topicTopBg: ImageView
    private lateinit var topicCornerImage: CornerImageView
    private lateinit var topicTitle: TextView
    private lateinit var topicDetails: TextView
    private lateinit var topicAuthor: TextView
    private lateinit var topicArticle: ExpandableTextView
    private lateinit var llJoinTopic: LinearLayout
    private lateinit var llEnterTopicSquare: LinearLayout

    /**
     * Any view type other than the three header types falls through to the post layout item_chat.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val layout = when (viewType) {
            ITEM_DAODAO_TOP -> R.layout.item_head_view_for_daodao
            ITEM_ATTENTION -> R.layout.item_head_view_for_attention
            ITEM_TOPIC_DETAILS_TOP -> R.layout.item_head_view_for_topic_details
            else -> R.layout.item_chat
        }
        val view = mInflater.inflate(layout, parent, false)
        return CommonViewHolder(view, viewType)
    }


    /**
     * Types other than 4 always reserve one row for the header, so an empty list still shows it: 0
     * posts gives 1 row, 5 posts give 6.
     */
    override fun getItemCount(): Int {
        // type 4 has no header item
        return when (type) {
            4 -> if (datas.isNotEmpty()) datas.size else 0
            else -> if (datas.isNotEmpty())
                1 + datas.size
            else 1
        }
    }


    /**
     * Header branches only capture views into fields; the content arrives through the render
     * methods, which the owner calls once data loads.
     */
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_ATTENTION -> {
                banner = holder.getView(R.id.banner_layout) as BannerLayout
                bannerIndicator = holder.getView(R.id.banner_indicator) as BannerBottomIndicator
                bannerContainer = holder.getView(R.id.banner_container) as LinearLayout
            }
            ITEM_DAODAO_TOP -> {
                banner = holder.getView(R.id.banner_layout) as BannerLayout
                bannerIndicator = holder.getView(R.id.banner_indicator) as BannerBottomIndicator
                bannerContainer = holder.getView(R.id.banner_container) as LinearLayout
                bestTopicTitle = holder.getView(R.id.tv_topic_title) as TextView
                bestTopicDesc = holder.getView(R.id.tv_topic_desc) as TextView
                bestTopicBg = holder.getView(R.id.iv_topic_bg) as ImageView
                // The asset font is loaded again on every bind of this header.
                val mFontName = Typeface.createFromAsset(context.assets, "fonts/HYRuiZhiW.ttf")
                (holder.getView(R.id.tv_topic_hot) as TextView).typeface = mFontName
                (holder.getView(R.id.tv_topic_bests) as TextView).typeface = mFontName
                (holder.getView(R.id.ll_topic_square) as LinearLayout)
                        .setOnClickListener {
                            // The topic-square link and the recommend card both require canNext;
                            // the card opens whatever topicId holds at tap time, not at bind time.
                            if (canNext())
                                TopicSquareActivity.start(context)
                        }

                (holder.getView(R.id.card_topic_recommend_top) as CardView)
                        .setOnClickListener {
                            if (canNext())
                                TopicDetailsActivity.start(context, topicId)
                        }
            }
            ITEM_TOPIC_DETAILS_TOP -> {
                topicTopBg = holder.getView(R.id.iv_topic_top_bg) as ImageView
                topicCornerImage = holder.getView(R.id.corner_topic_img) as CornerImageView
                topicTitle = holder.getView(R.id.tv_topic_title) as TextView
                topicDetails = holder.getView(R.id.tv_topic_details) as TextView
                topicAuthor = holder.getView(R.id.tv_topic_author) as TextView
                topicArticle = holder.getView(R.id.tv_topic_article) as ExpandableTextView
                llJoinTopic = holder.getView(R.id.ll_join_topic) as LinearLayout
                llEnterTopicSquare = holder.getView(R.id.ll_enter_topic_square) as LinearLayout
            }
            else -> {
                // Only list type 1 makes the divider visible; other types leave the layout's
                // default.
                if (type == 1) {
                    holder.setViewVisibility(R.id.view_line, View.VISIBLE)
                }
                // Shift the adapter position past the header: with a header, position 3 maps to
                // datas[2]; for type 4 it maps straight through.
                val index = if (type == 4) {
                    position
                } else {
                    position - 1
                }
                bindCommonView(holder, datas[index])
                bindSubView(datas[index], holder.getView(R.id.fl_container) as LinearLayout)
                // The item tap reuses the index captured at bind time.
                holder.setOnItemClickListener {
                    if (canNext())
                        clickItemListener.invoke(datas[index])
                }
            }
        }

    }

    /**
     * Needs the ITEM_TOPIC_DETAILS_TOP header bound first, since it writes into its lateinit
     * views. The same imageUrl feeds both the blurred background and the rounded thumbnail.
     */
    fun renderTopicDetails(it: TopicInfo, joinTopicCommentListener: () -> Unit) {
        // The bitmap loads asynchronously; the blurred copy (radius 15) is set on the background
        // only once Glide delivers it.
        Glide.with(context).asBitmap().load(it.imageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                topicTopBg.setImageBitmap(BitmapUtils.fastblur(context, resource, 15))
            }
        })
        topicCornerImage.displayFromInternet(it.imageUrl)
        // Tapping the thumbnail opens the image viewer on a one-item list at index 0.
        topicCornerImage.setOnClickListener { _ ->
            if (canNext()) {
                val urlList =
                        arrayListOf(it.imageUrl)
                ImageWatcherActivity.start(topicCornerImage.context, urlList, 0)
            }
        }
        // The name is passed through replaceWithDot(15) and wrapped in # marks.
        topicTitle.text = "#" + it.name.replaceWithDot(15) + "#"
        topicAuthor.text = it.author
        // Counts of 10000 or more are shown in units of ten thousand with one decimal: 12345 views
        // gives 12345 / 10000f = 1.2345, formatted "1.2" plus 万; 9999 stays "9999".
        val format = DecimalFormat("0.0")
        // Views shown are clickSum plus initClick, not clickSum alone.
        val browse = if ((it.clickSum + it.initClick) < 10000) {
            (it.clickSum + it.initClick).toString()
        } else {
            format.format((it.clickSum + it.initClick) / (10000f)).toString() + "万"
        }
        val talks = if (it.talkSum < 10000) {
            (it.talkSum).toString()
        } else {
            format.format((it.talkSum) / (10000f)).toString() + "万"
        }
        topicDetails.text = "阅读 " + browse + "  |   讨论 " + talks
        // The topic body is parsed as HTML, and tapping an embedded image opens the viewer at that
        // image's position in the list RichText passes back.
        val build = RichText.from(it.content).type(RichType.html).autoFix(true)
                .scaleType(ImageHolder.ScaleType.fit_center)
                .size(Int.MAX_VALUE, Int.MIN_VALUE)
                .clickable(true)
                .imageClick(object : OnImageClickListener {
                    override fun imageClicked(imageUrls: List<String>, position: Int) {

                        ImageWatcherActivity.start(context, ArrayList(imageUrls), position)
                    }
                })
        build.into(topicArticle)
        // Joining the discussion is handed to the caller's lambda without a canNext check, unlike
        // the square link below.
        llJoinTopic.setOnClickListener {
            joinTopicCommentListener.invoke()
        }
        llEnterTopicSquare.setOnClickListener {
            if (canNext())
                TopicSquareActivity.start(context)
        }

    }

    /**
     * Only position 0 of types 1, 2 and 3 gets a header type; every other position, and every
     * position for type 4, is ITEM_LIST.
     */
    override fun getItemViewType(position: Int): Int {
        return when (type) {
            2 -> if (position == 0) ITEM_ATTENTION else ITEM_LIST
            1 -> if (position == 0) ITEM_DAODAO_TOP else ITEM_LIST
            3 -> if (position == 0) ITEM_TOPIC_DETAILS_TOP else ITEM_LIST

            else -> ITEM_LIST
        }
    }

    /**
     * Needs a header that contains the banner (type 1 or 2) to have been bound. An empty list
     * hides the container and returns before the banner is touched.
     */
    fun renderBannerLayout(it: List<AdvertisingInfo>, itemClickBannerListener: (url: Int) -> Unit) {
        if (it.isEmpty()) {
            bannerContainer.gone()
            return
        }
        bannerContainer.visible()
        val urls = ArrayList<String>()
        it.forEach { urls.add(it.iconUrl) }
        // Only the icon URLs reach the banner adapter; its click value is forwarded to
        // itemClickBannerListener unchanged.
        val adapter = WebBannerAdapter(context, urls, { itemClickBannerListener.invoke(it) })
        banner.setAdapter(adapter)
        // The indicator is seeded with 1 and the URL count, then updated with each position the
        // banner reports.
        bannerIndicator.setData(1, urls.size)
        banner.addCustomIndicatorListener { pos -> bannerIndicator.setData(pos, urls.size) }
    }

    /**
     * Fills the type-1 header; the stored id is what the recommend card later opens.
     */
    fun renderTopicTodayBest(topicInfo: TopicInfo) {
        topicId = topicInfo.id
        bestTopicTitle.text = topicInfo.name
        bestTopicDesc.text = topicInfo.description
        bestTopicBg.displayFromInternet(topicInfo.imageUrl)
    }

    /**
     * Vote state and counts live in locals that both click listeners capture, so repeated taps
     * keep toggling correctly while the row stays bound; a rebind starts again from data.voteJnl
     * and data.talk's sums.
     */
    private fun bindCommonView(holder: CommonViewHolder, data: Talk) {
        // vote status: 0 none, 1 liked, 2 unliked
        var likeEnable = 0
        (holder.getView(R.id.iv_like) as ImageView).isSelected = false
        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
        // Local copies: taps change what is displayed but never write back into data.talk.
        var voteSum = data.talk.voteSum
        var stampSum = data.talk.stampSum

        // A null nickname leaves the recycled view's previous text in place.
        data.talk?.nickName?.let {
            val nickName = it.replaceWithDot(15)
            holder.setText(R.id.tv_nick_name, nickName)
        }

        if (data.talk.userIdentity == 1) { //真人

            holder.setViewVisibility(R.id.iv_real_person, View.VISIBLE)
        } else {
            holder.setViewVisibility(R.id.iv_real_person, View.GONE)
        }
        // Without a voteJnl the row stays at status 0 with both icons cleared by the reset above.
        data.voteJnl?.let {
            likeEnable = it.voteStatus
            when (likeEnable) {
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
        holder.setText(R.id.tv_comment_num, data.talk.commentSum.toString())
        holder.setText(R.id.tv_like_num, voteSum.toString())
        holder.setText(R.id.tv_unlike_num, stampSum.toString())
        (holder.getView(R.id.ll_like) as LinearLayout).setOnClickListener {
            if (canNext()) {
                when (likeEnable) {
                    0 -> {
                        likeEnable = 1
                        voteSum++
                        holder.setText(R.id.tv_like_num, voteSum.toString())
                        (holder.getView(R.id.iv_like) as ImageView).isSelected = true
                    }
                    1 -> {
                        likeEnable = 0
                        voteSum--
                        holder.setText(R.id.tv_like_num, voteSum.toString())
                        (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                    }
                    2 -> {
                        // Switching from unlike to like moves one count across, so both numbers
                        // and both icons are updated.
                        likeEnable = 1
                        voteSum++
                        stampSum--
                        (holder.getView(R.id.iv_like) as ImageView).isSelected = true
                        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                        holder.setText(R.id.tv_unlike_num, stampSum.toString())
                        holder.setText(R.id.tv_like_num, voteSum.toString())
                    }
                }
                // Called even when canNext passes but the status matches none of the three cases,
                // with the status unchanged.
                clickLikeOrUnlikeListener.invoke(likeEnable, data.talk.id)
            }
        };

        (holder.getView(R.id.ll_unlike) as LinearLayout).setOnClickListener {
            if (canNext()) {
                when (likeEnable) {
                    0 -> {
                        likeEnable = 2
                        stampSum++
                        holder.setText(R.id.tv_unlike_num, stampSum.toString())
                        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = true
                    }
                    1 -> {
                        likeEnable = 2
                        stampSum++
                        voteSum--
                        (holder.getView(R.id.iv_like) as ImageView).isSelected = false
                        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = true
                        holder.setText(R.id.tv_unlike_num, stampSum.toString())
                        holder.setText(R.id.tv_like_num, voteSum.toString())
                    }
                    2 -> {
                        likeEnable = 0
                        stampSum--
                        (holder.getView(R.id.iv_unlike) as ImageView).isSelected = false
                        holder.setText(R.id.tv_unlike_num, stampSum.toString())
                    }
                }
                clickLikeOrUnlikeListener.invoke(likeEnable, data.talk.id)

            }
        }
        val mAvatar = holder.getView(R.id.iv_user_head) as CornerImageView
        // An empty faceUrl falls back to the default drawable so a recycled avatar does not keep
        // another user's picture.
        if (data.talk.faceUrl.isNotEmpty()) {
            data.talk.faceUrl?.let { mAvatar.displayFromInternet(it) }
        } else {
            mAvatar.setImageResource(R.drawable.icon_boy_choose)
        }
        // Avatar taps pass the poster's userId to clickHeaderListener.
        mAvatar.setOnClickListener {
            if (canNext())
                clickHeaderListener.invoke(data.talk.userId)
        }
        data?.let {
            // createTime is converted with getTimeLong and then shown through getRecentTimeFormat.
            holder.setText(R.id.tv_publish_time, it.talk.createTime.getTimeLong().getRecentTimeFormat())
        }
    }

    /**
     * Rebuilds the post body from scratch each bind, in a fixed order: topic tag, then text, then
     * at most one media block chosen by talk.type.
     */
    private fun bindSubView(data: Talk, container: LinearLayout) {
        // The container belongs to a recycled holder, so views added for the previous post must be
        // removed before appending new ones.
        resetFrameContainer(container)
        data.talk.topicName?.let {
            if (it.isNotEmpty())
                bindTextView(container, it, true)
        }
        data.talk.content?.let {
            if (it.isNotEmpty())
                bindTextView(container, it)
        }

        // Audio and video use only the first extList entry; images use extUrls. Other type values
        // add no media.
        when (data.talk.type) {
            /** 语音*/
            1 -> {
                if (data.extList.isNotEmpty()) {
                    bindAudioView(container, data.extList[0])
                }
            }
            /** 图片*/
            2 -> {
                bindImageGridView(container, data.extUrls)
            }
            /** 视频*/
            3 -> {
                if (data.extList.isNotEmpty()) {
                    bindVideoVIew(container, data.extList[0])
                }
            }
        }
    }

    /**
     * Video gets a fixed dp_192 height and a dp_10 top gap.
     */
    private fun bindVideoVIew(container: LinearLayout, extBean: ExtBean) {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                context.resources.getDimension(R.dimen.dp_192).toInt())
        params.setMargins(0, context.resources.getDimension(R.dimen.dp_10).toInt(), 0, 0)
        container.addView(VideoView(context).create(extBean), params)
    }

    /**
     * isTopic switches between the #-wrapped coloured tag style and the plain body style; both use
     * 16sp text with dp_15 top padding.
     */
    private fun bindTextView(container: LinearLayout, str: String, isTopic: Boolean = false) {
        val tv = TextView(context)
        if (isTopic) {
            tv.text = "#$str#"
        } else {
            tv.text = str
        }
        tv.textSize = 16f
        tv.setLineSpacing(tv.context.resources.getDimension(R.dimen.dp_3), 1f)
        tv.setPadding(0, tv.context.resources.getDimension(R.dimen.dp_15).toInt(), 0, 0)
        if (isTopic) {
            tv.setTextColor(Color.parseColor("#FF7A80"))
        } else {
            tv.setTextColor(Color.parseColor("#3F3F3F"))
        }
        container.addView(tv)
    }

    /**
     * Audio is created with clicks enabled and wraps its content, with a dp_10 top gap.
     */
    private fun bindAudioView(container: LinearLayout, extbean: ExtBean) {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, context.resources.getDimension(R.dimen.dp_10).toInt(), 0, 0)
        container.addView(AudioView(context).setEnableClick(true, extbean).create(), params)
    }

    /**
     * An empty list adds nothing. The grid width is the screen width minus dp_32, and tapping an
     * image opens the viewer at that image's index.
     */
    private fun bindImageGridView(container: LinearLayout, urlList: List<String>) {
        if (urlList.isNotEmpty()) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, context.resources.getDimension(R.dimen.dp_17).toInt(), 0, 0)
            container.addView(ImageGridView(context)
                    .setViewWidth(DisplayManager.getScreenWidth() - context.resources.getDimension(R.dimen.dp_32).toInt())
                    .setData(urlList.toMutableList())
                    .create({ imagePosition ->
                        ImageWatcherActivity.start(context, urlList as ArrayList<String>, imagePosition) }), params)
        }
    }



    /**
     * Visibility is forced back to VISIBLE on every bind in case it was hidden.
     */
    private fun resetFrameContainer(fl: LinearLayout) {
        fl.removeAllViews()
        fl.visibility = View.VISIBLE
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val ITEM_DAODAO_TOP = 1//顶部推荐话题
        const val ITEM_ATTENTION = 2//顶部轮播图
        const val ITEM_TOPIC_DETAILS_TOP = 3
        const val ITEM_LIST = 4//列表

    }

    /**
     * Gate for user actions: a stored user id of 0 opens login, an incomplete profile opens
     * CompleteInfoForUser, and true is returned only when both checks pass, so callers just skip
     * their action on false.
     */
    fun canNext(): Boolean {
        val id: Int? = Preferences.getInt("key_userid", 0)
        return if (id == 0) {
            LoginActivity.start(context)
            false
        } else {
            if (Preferences.getBoolean("key_complete", false) == false) {
                CompleteInfoForUser.start(context)
                false
            } else {
                true
            }
        }
    }
}
