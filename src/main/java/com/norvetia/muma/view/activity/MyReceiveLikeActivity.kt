/*
 * Shows the signed-in user's received likes as a paged list, fetched through SquarePresenter and
 * drawn by ReceiveLikeAdapter in rcv. initViews attaches the presenter, wires pull-to-refresh to
 * refreshData and the footer to loadData, then starts the first refresh. Each request path sets
 * isRefresh before calling the presenter. success reads that flag to decide whether the response
 * replaces or extends datas, and which completion call closes the indicator. The presenter is
 * detached in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.ReceiveLikeWrapper
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.adapter.ReceiveLikeAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.muma.extension.toast
import kotlinx.android.synthetic.main.activity_receive_like.*

class MyReceiveLikeActivity : BaseActivity(), SquareContract.View {
    // Highest page loaded so far; only loadData raises it, so refreshData can size one request to
    // cover every loaded page.
    private var pageNum = 1
    private var pageSize = 10
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    private val datas = mutableListOf<ReceiveLikeWrapper.TalkLikeInfo>()
    private lateinit var receiveLikeAdapter: ReceiveLikeAdapter
    // Marks the kind of request sent most recently; success depends on it to choose between
    // replacing and appending rows.
    private var isRefresh = false
    private lateinit var loadView: CommonTextLoadView
    // Paging info from the latest response; it stays uninitialized until the first success, which
    // loadData checks.
    private lateinit var pages: Pages<ReceiveLikeWrapper.TalkLikeInfo>
    private lateinit var emptyView: ViewGroup

    override fun error(type: Int, data: Any) {
    }

    override fun success(type: Int, data: Any) {
        // Only type 10130 is acted on; any other type is ignored.
        when (type) {
            10130 -> {
                pages = data as Pages<ReceiveLikeWrapper.TalkLikeInfo>
                // A load response appends its page. A refresh response already holds every loaded
                // row, so the list is cleared first to avoid duplicates.
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                // Runs after either kind of response, whenever no rows remain.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                receiveLikeAdapter.notifyDataSetChanged()
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                } else {
                    rcv.onLoadComplete("", 0)
                }
            }
        }
    }

    override fun initViews() {
        squarePresenter.attachView(this)

        //toolbar
        with(ctb) {
            setTitle("收到的喜欢", 16f)
            setTextColor(Color.BLACK)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        receiveLikeAdapter = ReceiveLikeAdapter(this, datas) {
            AnotherMCircleActivity.start(this@MyReceiveLikeActivity,it)
        }

        with(rcv) {
            layoutManager = LinearLayoutManager(context)
            adapter = receiveLikeAdapter


            addRefreshViewCreator(RefreshCreator {
                refreshData()
            })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)

            addItemDecoration(SpaceItemDecoration(context.dp2px(8), 1f, 1, 1))
        }
        // success uses the lateinit emptyView, so it is inflated before refreshData sends the
        // first request.
        initEmptyView()
        refreshData()
    }

    private fun initEmptyView() {
        // Inflated with rcv as parent for layout params but not attached; success adds it only
        // when the list is empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_view, rcv, false) as ViewGroup
    }


    private fun refreshData() {
        isRefresh = true
        // reload everything fetched so far in a single request
        squarePresenter.getReceiveLike(1, pageNum * pageSize,Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        isRefresh = false
        // Until a first successful response has set pages there is nothing to continue from, so
        // the footer is just ended.
        if (!::pages.isInitialized || pages.isLastPage()) {
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
            return
        }
        // The pre-increment means the first load after the initial refresh requests page 2 with
        // size 10.
        squarePresenter.getReceiveLike(++pageNum, pageSize,Preferences.getInt("key_userid", 0)!!)

    }

    override fun onStateChange(state: State) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_like
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call at the start of initViews.
        squarePresenter.detachView()
    }


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyReceiveLikeActivity::class.java))
        }
    }
}
