/*
 * Shows a paged feed of talks with a banner and a daily topic header, and acts as the view for two
 * presenters whose results arrive in success, keyed by an integer type. refreshData asks for the
 * banner, the daily topic and the talk list from page one. The pull-to-refresh and load-more
 * callbacks set the shared isRefresh flag, which tells success whether to replace or append. Item
 * clicks, votes, banner taps and the publish button all pass through canNext first. StringState
 * updates and a preference flag checked in onResume also start a full refresh.
 */
package com.norvetia.muma.view.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.AdvertisingInfo
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.model.TopicInfo
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.muma.view.adapter.SquareAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.fragment_kursaal_tab1.*

class KursaalTab1Fragment : BaseFragment(), SquareContract.View, AnotherContract.View {
    // Each branch casts data to the type it expects for that request type, so a payload that does
    // not match its type throws ClassCastException.
    override fun success(type: Int, data: Any) {
        when (type) {
            10101 -> {
                pages = data as Pages<Talk>
                // A refresh result replaces the list and a load-more result is appended. isRefresh
                // is set by refreshData and by the load-more callback.
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                // The whole adapter is notified because a refresh can change every position, not
                // just the appended tail.
                squareAdapter.notifyDataSetChanged()
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0L)
                } else {
                    rcv.onLoadComplete("", 0L)
                }
            }
            10102 -> {
                currentDayTopic = data as TopicInfo
                squareAdapter.renderTopicTodayBest(data)
            }
            10301 -> {
                // The lambda captures the banner list and reads the tapped entry only when
                // clicked. An entry with a null or empty location, or a user who fails canNext,
                // opens nothing.
                val itemClick: (position: Int) -> Unit = {
                    val data = (data as List<AdvertisingInfo>)[it]
                    val url = data.location
                    if (null != url && canNext() && url.isNotEmpty()) {
                        BrowserActivity.start(context as Activity, data.name, url)
                    }
                }
                squareAdapter.renderBannerLayout(data as List<AdvertisingInfo>, itemClick)
            }
            10126 -> {
                val wrapper = data as GeneralWrapper
            }
        }
    }

    // Only StringState is handled; any other state is ignored.
    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
        }
    }

    private fun renderStringState(state: StringState) {
        // Both recognised types reload the whole feed, and unknown types do nothing.
        when (state.type) {
            "UPDATE_DYNAMIC" -> {
                refreshData()
            }
            "CHANGE_USER_PHOTO" -> {
                refreshData()
            }
        }
    }




    override fun error(type: Int, data: Any) {

    }

    private val squarePresenter by lazy { SquarePresenter() }

    private val anotherPresenter by lazy { AnotherPresenter() }

    // pageNum counts the pages loaded so far and only loadData advances it; nothing here resets
    // it, so refreshData reuses it to size its request.
    private var pageNum = 1

    private var pageSize = 5

    // Set to true by refreshData and to false by the load-more callback; success reads it for the
    // next talk-list result.
    private var isRefresh = false

    private val datas = ArrayList<Talk>()

    private lateinit var squareAdapter: SquareAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_kursaal_tab1
    }

    private lateinit var loadView: CommonTextLoadView

    private lateinit var pages: Pages<Talk>

    // Returns true only when a non-zero user id is stored and the profile-complete flag is true.
    // Otherwise it starts LoginActivity or CompleteInfoForUser and returns false, and callers
    // simply stop. A stored id of 0 counts as logged out.
    internal fun canNext(): Boolean {
        val userId = Preferences.getInt("key_userid", 0)
        if (userId == 0) {
            LoginActivity.start(activity!!)
            return false
        }
        if (Preferences.getBoolean("key_complete", false) == false) {
            CompleteInfoForUser.start(activity!!)
            return false
        }
        return true
    }

    private var currentDayTopic:TopicInfo ? = null

    override fun initViews(view: View) {
        squarePresenter.attachView(this)
        anotherPresenter.attachView(this)
        // The first lambda opens StatusActivity for the talk's id, the second starts
        // AnotherMCircleActivity with the clicked value, and the third sends a vote.
        squareAdapter = SquareAdapter(context!!, datas, 1, {
            if (!canNext()) {
                // canNext函数内部还有逻辑
                return@SquareAdapter
            }
            StatusActivity.start(context, it.talk.id)
        }, {
            if (!canNext()) {
                // canNext函数内部还有逻辑
                return@SquareAdapter
            }
            AnotherMCircleActivity.start(context!!, it)
        }, { talkId, voteValue ->
            // 投票
            if (!canNext()) {
                // canNext函数内部还有逻辑
                return@SquareAdapter
            }
            // The vote value, the stored user id and the talk id are all converted to strings
            // before sending.
            squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(5,
                    voteValue.toString(), Preferences.getInt("key_userid", 0)!!.toString(), talkId.toString())))
        })
        rcv.apply {
            setNestedScrollingEnabled(false)
            layoutManager = LinearLayoutManager(context)
            adapter = squareAdapter
            addRefreshViewCreator(RefreshCreator {
                isRefresh = true
                refreshData()
            })
            // Before paging forward, doLoading clears isRefresh so that the next result is
            // appended.
            loadView=object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(
                    loadView
            )
        }
        addClickEvent()
        // The first load runs as soon as the views exist, so the feed, banner and topic are
        // requested without any user action.
        refreshData()
    }

    override fun onResume() {
        super.onResume()
        // 查看账单数据需要更新
        if (Preferences.getBoolean("key_bill_refresh", false) == true) {
            Preferences.saveBoolean("key_bill_refresh", false)
            refreshData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun addClickEvent() {
        rl_float_public_dynamic.setOnClickListener {
            // The floating button opens publishing only for users who pass canNext.
            if (canNext()) PublishDynamicActivity.start(context!!, 1)
        }
    }

    private fun refreshData() {
        // Setting the flag here, and not only in the refresh callback, makes refreshes from state
        // changes and onResume also replace the list.
        isRefresh = true
        anotherPresenter.getAdvertisingList(4, 10301)
        squarePresenter.getTopicByCurrentDay()
        // 从第一页一次性重新加载已加载的全部条目
        squarePresenter.getTalkList(1,
                pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        // pages is set only by the first 10101 result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // pages.isLastPage comes from the latest talk-list result, whether it was a refresh or a
        // load-more.
        if (!pages.isLastPage) {
            // The next page is requested at the normal page size, for example page 4 with size 5
            // after three pages, which covers items 16 to 20.
            pageNum++
            squarePresenter.getTalkList(pageNum,
                    pageSize, Preferences.getInt("key_userid", 0)!!)
        } else {
            // On the last page no request is made; the user gets a toast and the load indicator is
            // closed.
            context!!.toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }
}
