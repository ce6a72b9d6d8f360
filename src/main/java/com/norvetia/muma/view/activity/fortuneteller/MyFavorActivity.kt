/*
 * Shows the current user's liked talks in a list with pull-to-refresh and load-more paging, under
 * a titled toolbar. initViews attaches the presenter, wires the adapter and the refresh and load
 * creators, then sends the first request. List responses come back through success under type
 * 10114. The isRefresh flag, set before each request, tells success whether to replace or append
 * to datas and which indicator to finish. pageNum and pageSize track how far paging has gone, and
 * pages keeps the last response so loadData can check for a last page.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.TalkLike
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.adapter.MyLikeAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_favor.*

class MyFavorActivity : BaseActivity(), SquareContract.View {
    // Written by refreshData and loadData just before they send a request, and read by success
    // when the response arrives.
    private var isRefresh: Boolean = false
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup
    private var pageNum = 1
    private var pageSize = 5
    private lateinit var pages: Pages<TalkLike>
    private val squarePresenter by lazy { SquarePresenter() }
    // The adapter is built with this same list, and success changes it in place and then notifies
    // the adapter, so it must not be reassigned.
    private var datas: MutableList<TalkLike> = ArrayList()
    private lateinit var squareAdapter: MyLikeAdapter

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyFavorActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onStateChange(state: State) {

    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10126 -> {
                val generalWrapper = data as GeneralWrapper
            }

            10114 -> {
                pages = data as Pages<TalkLike>

                // A load appends the new page after what is already shown, while a refresh
                // replaces the whole list with its reloaded first page.
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }

                // The empty view is added only when nothing at all has been loaded after this
                // response.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }


                squareAdapter.notifyDataSetChanged()

                // The same flag decides whether the pull-to-refresh or the load-more indicator is
                // ended.
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                } else {
                    rcv.onLoadComplete("", 0)
                }
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun onDestroy() {
        squarePresenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_favor
    }

    override fun initViews() {
        // Attached first, because refreshData at the end of this method already sends a request
        // through the presenter.
        squarePresenter.attachView(this)

        ctb.setTitle("我的喜欢", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20, { finish() })
        with(rcv) {
            layoutManager = LinearLayoutManager(context)
            adapter = MyLikeAdapter(
                context!!,
                datas,
                {
                    AnotherMCircleActivity.start(context!!, it)
                },
                { votekey, id ->
                    val voteInfo = VoteParams.VoteInfo(5, id.toString(), Preferences.getInt("key_userid",0)!!.toString(), votekey.toString())
                    squarePresenter.insertVote(VoteParams(voteInfo))
                },
                {
                    StatusActivity.start(context!!, it)
                }).also { squareAdapter = it }
            addRefreshViewCreator(RefreshCreator { refreshData() })
            addLoadViewCreator(object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }.also { loadView = it })
            addItemDecoration(SpaceItemDecoration(context.dp2px(8), 1F, 1, 1))
        }
        // emptyView is lateinit and success may use it, so it is built before the first request
        // goes out.
        initEmptyView()
        refreshData()
    }

    private fun initEmptyView() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_empty, rcv, false)
        emptyView = view as ViewGroup

    }

    private fun refreshData() {
        isRefresh = true
        // reload everything loaded so far as a single first page
        val start = pageNum * pageSize
        val userId = Preferences.getInt("key_userid", 0)
        squarePresenter.getTalkListByLike(1, start, userId!!)
    }

    private fun loadData() {
        isRefresh = false
        // pages is set only by a list response in success, so before the first response a load
        // just ends its indicator.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // pageNum is advanced only here, just before the next page is requested.
        if (!pages.isLastPage) {
            pageNum++
            val userId = Preferences.getInt("key_userid", 0)
            squarePresenter.getTalkListByLike(pageNum, pageSize, userId!!)
        } else {
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }
}
