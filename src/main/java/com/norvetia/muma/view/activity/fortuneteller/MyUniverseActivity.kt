/*
 * Shows the talks of the user whose id is stored under key_userid as a paged timeline with
 * pull-to-refresh and load-more, backed by SquarePresenter. Requests go out through the presenter
 * and results come back to success, where type 10107 carries a Pages of Talk. The isRefresh flag,
 * set just before each request, tells success whether to replace or append to datas and which
 * indicator to close. datas is the list handed to the adapter, so it is changed in place and then
 * notified.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.Talk
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.redux.state.StringState
import com.norvetia.muma.view.adapter.TimeLineTalkAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.activity_universe.*

class MyUniverseActivity : BaseActivity(), SquareContract.View {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyUniverseActivity::class.java))
        }
    }

    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }

    private lateinit var loadView: CommonTextLoadView
    // Counts the pages appended so far; refreshData multiplies it by pageSize to fetch all of them
    // again in one request.
    private var pageNum = 1
    private var pageSize = 10

    private lateinit var pages: Pages<Talk>
    private val datas: MutableList<Talk> = mutableListOf()
    private lateinit var timeLineAdapter: TimeLineTalkAdapter

    private var isRefresh: Boolean = false

    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
        }
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10107 -> {
                pages = data as Pages<Talk>
                // A refresh replaces the list so its items are not duplicated, while a load
                // appends after the items already shown.
                if (!isRefresh) datas.addAll(pages.list) else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                timeLineAdapter.notifyDataSetChanged()
                // Closes whichever indicator started the request, as chosen by the same flag.
                if (isRefresh) rcv.onRefreshComplete("", 0)
                else rcv.onLoadComplete("", 0)
            }

            10126 -> {
                val generalWrapper = data as GeneralWrapper
            }
        }


    }

    override fun error(type: Int, data: Any) {

    }

    private fun renderStringState(state: StringState) {
        when (state.type) {
            "UPDATE_DYNAMIC" -> {
                // An UPDATE_DYNAMIC string state reloads the list the same way a pull-to-refresh
                // does.
                refreshData()
            }

        }
    }

    override fun initViews() {
        // Attached before any request is sent, so that results reach success.
        squarePresenter.attachView(this)

        ctb.apply {
            setTitle("小宇宙", 16f)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        }

        rcv.apply {
            layoutManager = LinearLayoutManager(context)
            // The vote callback sends insertVote with the talk id, the stored user id (0 if none
            // is stored) and the vote type.
            timeLineAdapter = TimeLineTalkAdapter(
                context, datas, { type, talkId ->
                    squarePresenter.insertVote(VoteParams(VoteParams.VoteInfo(5, talkId.toString(), Preferences.getInt("key_userid", 0)!!.toString(), type.toString())))
                }, true
            )
            adapter = timeLineAdapter
            addRefreshViewCreator(RefreshCreator {
                refreshData()
            })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    // Marks the coming response as an append before the request goes out.
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
        }

        refreshData()

    }

    // Reloads everything loaded so far as a single first page
    private fun refreshData() {
        isRefresh = true
        // Example: after three loaded pages of 10, this asks for page 1 with size 30, so pageNum
        // stays 3 and the next load fetches page 4.
        squarePresenter.getTalkListByUserId(1, pageNum * pageSize,  Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        // pages is set only by a 10107 response; before that a load just ends its indicator.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // isLastPage comes from the latest response, whether it was a refresh or a load.
        if (!pages.isLastPage) {
            pageNum++
            squarePresenter.getTalkListByUserId(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
        } else {
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }

    override fun onDestroy() {
        // Pairs the attachView in initViews.
        squarePresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_universe
}
