/*
 * Shows another user's profile page: header details, tag chips, follow state and a paged list of
 * that user's posts. initViews attaches three presenters and fires the first requests, and every
 * result comes back through success(type, data), where the integer type picks the cast and the
 * rendering. datas backs the adapter, isRefresh decides whether a list page replaces or extends
 * it, pages gates load-more, and follow carries the last follow status back into addFollowing.
 * initViews relies on userId having been set by parseIntent, and a StringState of type
 * "UPDATE_DYNAMIC" from the store triggers a reload.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.inVisible
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.model.UserLabel
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.action.SquareActionCreator
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.adapter.TimeLineTalkAdapter
import com.norvetia.muma.view.widget.dialog.ReportAndBlankDialog
import com.norvetia.muma.view.widget.dialog.TipDialog
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView

import kotlinx.android.synthetic.main.activity_another_m_circle.*

/**
 * 他人主页
 */
class AnotherMCircleActivity : BaseActivity(), SquareContract.View, UserContract.View, AnotherContract.View {
    companion object {
        /**
         * Puts the target id under the "userId" extra, which parseIntent reads back with 0 as the
         * default when it is missing.
         */
        fun start(context: Context, userId: Int) {
            var i = Intent(context, AnotherMCircleActivity::class.java)
            i.putExtra("userId", userId)
            context.startActivity(i)
        }
    }

    // Holds the last status from a 10122 response: 0 or 1 shows the add button, 2 shows the
    // already-following button and 3 shows ll_hx_attention; it is passed unchanged to
    // addFollowing, so one call serves both following and unfollowing.
    private var follow: Int = 0

    private var userId: Int = 0

    private lateinit var timeLineAdapter: TimeLineTalkAdapter
    private lateinit var loadView: CommonTextLoadView
    // True means the next 10127 response replaces datas and ends the refresh indicator; false
    // means it is appended and ends the load-more indicator.
    private var isRefresh = false

    // pageNum counts pages loaded so far; a refresh asks for page 1 with size pageNum * pageSize,
    // so after 3 pages of 10 it fetches 30 items and the list keeps its length.
    private var pageNum = 1
    private var pageSize = 10
    private val datas = mutableListOf<Talk>()

    private val userPresenter by lazy { UserPresenter() }

    private val squarePresenter by lazy { SquarePresenter() }

    private val anotherPresenter by lazy { AnotherPresenter() }

    // Stays null until the first list response arrives, and until then loadData does nothing.
    private var pages: Pages<Talk>? = null

    // Both lateinit fields are set only by the 10008 profile response; click handlers check
    // isInitialized, so taps made before the profile arrives are ignored.
    private lateinit var nickName: String

    private lateinit var face: String



    override fun initViews() {
        anotherPresenter.attachView(this)
        userPresenter.attachView(this)
        squarePresenter.attachView(this)

        // The follow area is hidden on the viewer's own profile, which is detected by comparing
        // with the stored "key_userid" (default 0).
        rl_follow.shouldVisible(userId != Preferences.getInt("key_userid", 0)!!)

        ctb.addLeftIcon(tag = 1, resId = R.drawable.icon_left_back_whrite, marginLeft = 11, marginRight = 20) {
            finish()
        }

        // The "more" icon with tag 2 exists only on other users' pages, and the offset listener
        // below repeats this check before it casts tag 2.
        if (userId != Preferences.getInt("key_userid", 0)!!) {
            ctb.addRightIcon(tag = 2, resId = R.drawable.icon_more_white, marginLeft = 24, marginRight = 18) {
                ReportAndBlankDialog
                        .init(this@AnotherMCircleActivity)
                        .create(
                                {
                                    ReportActivity.start(this@AnotherMCircleActivity, userId, 6, Preferences.getInt("key_userid", 0)!!, userId)
                                },
                                {
                                    // Asks for confirmation; the first lambda (cancel) is empty
                                    // and the second sends the blacklist request, whose success
                                    // arrives as type 10311.
                                    TipDialog.init(this@AnotherMCircleActivity)
                                            .create(
                                                    "确定加入黑名单吗？\n 可去设置-黑名单里解除",
                                                    {

                                                    },
                                                    {
                                                        anotherPresenter.insertBlankList(Preferences.getInt("key_userid", 0)!!, userId)
                                                    }
                                            )
                                            .show()
                                }
                                ,
                                true
                        )
                        .show()
            }
        }

        rcv.layoutManager = LinearLayoutManager(rcv.context)
        // The adapter holds the same datas list, so success mutates datas in place and then calls
        // notifyDataSetChanged; the vote callback sends targetGroup 5, the post id as targetId,
        // the viewer as userId and the callback's first argument as voteStatus.
        timeLineAdapter = TimeLineTalkAdapter(
                rcv.context,
                datas,
                { talkUserId, dynamicId ->
                    squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(targetGroup = 5, targetId = dynamicId.toString(), userId = Preferences.getInt("key_userid", 0)!!.toString(), voteStatus = talkUserId.toString())))
                },
                false
        )
        rcv.adapter = timeLineAdapter

        rcv.addRefreshViewCreator(RefreshCreator {
            isRefresh = true
            refreshData()
        })

        // Load-more clears isRefresh so that the next list response is appended instead of
        // replacing the list.
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                isRefresh = false
                loadData()
            }

        }
        rcv.addLoadViewCreator(loadView)

        corner_header.setOnClickListener {
            if (::face.isInitialized) {
                ImageWatcherActivity.start(this@AnotherMCircleActivity, arrayListOf(face), 0)
            }
        }

        addClickListener()

        // verticalOffset is negative while the bar scrolls up; with a toolbar of 150, a bar of 600
        // and an offset of -450, |150 - 600 + 450| = 0 ≤ 200, so the bar counts as collapsed and
        // the icons switch to their dark variants, while at offset 0 the value is 450 and the
        // white icons stay.
        appbar_layout.addOnOffsetChangedListener({ appBarLayout, verticalOffset ->
            if (Math.abs(ctb.height - appBarLayout.height - verticalOffset) <= 200) {//已经折叠
                (ctb.getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_left_back)
                if (userId != Preferences.getInt("key_userid", 0)!!) {
                    (ctb.getViewByTag(2) as ImageView).setImageResource(R.drawable.icon_more_black)
                }

            } else {
                (ctb.getViewByTag(1) as ImageView).setImageResource(R.drawable.icon_left_back_whrite)
                if (userId != Preferences.getInt("key_userid", 0)!!) {
                    (ctb.getViewByTag(2) as ImageView).setImageResource(R.drawable.icon_more_white)
                }
            }
        })

        // The tags come back as 10005 and the profile as 10008, while refreshData requests the
        // first list page and the follow status.
        userPresenter.getUserTags(userId)
        userPresenter.getUserSimple(userId)

        refreshData()
    }

    private fun addClickListener() {
        tv_attention_num.setOnClickListener {
            if (::nickName.isInitialized) {
                FansAndAttentionActivity.start(this@AnotherMCircleActivity, 2, userId, nickName)
            }
        }

        tv_fans_num.setOnClickListener {
            if (::nickName.isInitialized) {
                FansAndAttentionActivity.start(this@AnotherMCircleActivity, 3, userId, nickName)
            }
        }

        tv_add_attention.setOnClickListener {
            // Sends the current follow value; after success, type 10111 re-reads the status and
            // redraws the buttons.
            squarePresenter.addFollowing(Preferences.getInt("key_userid", 0)!!, userId, follow)
        }

        tv_already_attention.setOnClickListener {
            TipDialog.init(
                    this@AnotherMCircleActivity
            ).create(
                    "确认取消关注吗？",
                    {

                    },
                    {
                        // Runs only when the confirm action is chosen; cancel does nothing.
                        squarePresenter.addFollowing(Preferences.getInt("key_userid", 0)!!, userId, follow)
                    }
            ).show()
        }

        ll_hx_attention.setOnClickListener {
            TipDialog.init(
                    this@AnotherMCircleActivity
            ).create(
                    "确认取消关注吗？",
                    {

                    },
                    {
                        squarePresenter.addFollowing(Preferences.getInt("key_userid", 0)!!, userId, follow)
                    }
            ).show()
        }
    }

    // Any status other than 0 to 3 leaves all three views as they were.
    private fun renderFollow(followState: Int) {
        when (followState) {
            0, 1 -> {
                tv_add_attention.visible()
                tv_already_attention.gone()
                ll_hx_attention.gone()
            }
            2 -> {
                tv_add_attention.gone()
                tv_already_attention.visible()
                ll_hx_attention.gone()
            }
            3 -> {
                tv_add_attention.gone()
                tv_already_attention.gone()
                ll_hx_attention.visible()
            }
        }
    }

    override fun parseIntent() {
        super.parseIntent()
        userId = intent.getIntExtra("userId", 0)
    }

    private fun refreshData() {
        isRefresh = true
        // Always starts from page 1 but covers every page loaded so far; pageNum is not reset
        // here.
        squarePresenter.getTalkListByOther(1, pageNum * pageSize, userId, Preferences.getInt("key_userid", 0)!!)

        // The follow status is fetched only for other users, which matches the follow area hidden
        // in initViews.
        if (userId != Preferences.getInt("key_userid", 0))
            squarePresenter.getIsFollow(userId, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        // nothing to page through until the first page has arrived
        pages?.let {
            // When more pages remain, pageNum is advanced before the request, so the response maps
            // to the next page; on the last page, the load indicator is closed instead.
            if (!it.isLastPage()) {
                pageNum++
                squarePresenter.getTalkListByOther(pageNum, pageSize, userId, Preferences.getInt("key_userid", 0)!!)
            } else {
                toast("没有更多数据")
                rcv.onLoadComplete("", 500)
            }
        }
    }


    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
        }
    }

    private fun renderStringState(state: StringState) {
        // Only "UPDATE_DYNAMIC" is handled, and it reloads the list and follow status; other types
        // are ignored.
        when (state.type) {
            //刷新动态列表
            "UPDATE_DYNAMIC" -> refreshData()
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // Child 0 of layout_random is skipped, and children 1 to count-1 take the tags in
            // order: with 4 children and 2 tags, children 1 and 2 show tags and child 3 becomes
            // invisible, and tags beyond count-1 are not shown.
            10005 -> {
                val tags = mutableListOf<String>()
                (data as List<UserLabel>).forEach {
                    tags.add(it.tagName)
                }
                val count = layout_random.childCount
                for (i in 1 until count) {
                    (layout_random.getChildAt(i) as TextView).apply {
                        if (i - 1 < tags.size) {
                            visible()
                            text = tags[i - 1]
                        } else inVisible()
                    }
                }
            }

            10127 -> {
                val page = data as Pages<Talk>
                pages = page
                // A refresh clears datas before adding, while load-more appends to the list
                // already shown.
                if (!isRefresh) {
                    datas.addAll(page.list)

                } else {
                    datas.clear()
                    datas.addAll(page.list)

                }
                timeLineAdapter.notifyDataSetChanged()
                when (isRefresh) {
                    true -> rcv.onRefreshComplete("", 0)
                    false -> rcv.onLoadComplete("", 0)
                }
            }

            // Only cast; this result changes nothing on screen.
            10126 -> {
                data as GeneralWrapper
            }

            //加入黑名单成功
            10311 -> {
                data as GeneralWrapper
                toast("成功加入黑名单")
            }

            //关注成功
            10111 -> {
                data as GeneralWrapper
                // After a follow change, the status and profile counts are requested again, and
                // SquareActionCreator.updateAttention informs other store listeners.
                squarePresenter.getIsFollow(userId, Preferences.getInt("key_userid", 0)!!)
                userPresenter.getUserSimple(userId)
                SquareActionCreator.updateAttention()
            }

            //是否关注
            10122 -> {
                // The status arrives as a Double and is truncated to Int before it is stored and
                // rendered.
                follow = (data as Double).toInt()
                renderFollow(follow)
            }

            10008 -> {
                (data as UserSimpleInfoWrapper.UserSimpleInfo).apply {
                    this@AnotherMCircleActivity.face = this.face
                    this@AnotherMCircleActivity.nickName = this.nickName
                    tv_constellation.text = this.horoscope
                    tv_username.text = this.nickName

                    // Sex 1 gets the male icon, and any other value gets the female icon.
                    iv_sex.displayFromLocal(if (this.sex == 1) R.drawable.icon_sex_man else R.drawable.icon_sex_women)

                    this.motto?.let {
                        tv_user_sign.text = this.motto
                    }
                    // An empty face string falls back to a default avatar chosen by sex, while a
                    // null face leaves the header image unchanged.
                    this.face?.let {
                        if (it.isNotEmpty()) {
                            corner_header.displayFromInternet(it)
                        } else corner_header.setImageResource(if (this.sex == 1) R.drawable.icon_boy_choose else R.drawable.icon_girl_choose)
                    }
                    tv_fans_num.text = "${this.fansNum} 粉丝"
                    tv_attention_num.text = "${this.followNum} 关注"
                }
            }
        }
    }

    // Detaches all three presenters that initViews attached.
    override fun onDestroy() {
        super.onDestroy()

        anotherPresenter.detachView()
        userPresenter.detachView()
        squarePresenter.detachView()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_another_m_circle
    }
}
