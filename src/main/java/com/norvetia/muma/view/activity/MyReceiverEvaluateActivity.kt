/*
 * Lists the comments the stored user has received, a page at a time, using SquarePresenter for
 * requests and ReceiveEvaluateAdapter for rows. After initViews attaches the presenter and hooks
 * refresh and load-more into rcv, it issues one refresh. The shared isRefresh flag carries the
 * request kind from refreshData or loadData into success. success then either rebuilds datas or
 * appends to it, and ends the matching indicator. onDestroy detaches the presenter.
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
import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.adapter.ReceiveEvaluateAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.muma.extension.toast
import kotlinx.android.synthetic.main.activity_receiver_evaluate.*

class MyReceiverEvaluateActivity : BaseActivity(), SquareContract.View {
    // Page counter advanced only by loadData; refreshData multiplies it by pageSize to refetch
    // everything shown in one call.
    private var pageNum = 1
    private var pageSize = 10
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    private val datas = mutableListOf<ReceiveEvaluateWrapper.TalkEvaluateInfo>()
    private lateinit var receiveEvaluateAdapter: ReceiveEvaluateAdapter
    // Written just before each request so the response handler knows whether to rebuild or extend
    // the list.
    private var isRefresh = false
    private lateinit var loadView: CommonTextLoadView
    // Holds the paging state of the newest response; it is unset before the first success, and
    // loadData guards against that.
    private lateinit var pages: Pages<ReceiveEvaluateWrapper.TalkEvaluateInfo>
    private lateinit var emptyView: ViewGroup


    override fun error(type: Int, data: Any) {
    }

    override fun success(type: Int, data: Any) {
        // Responses with any type other than 10131 fall through untouched.
        when (type) {
            10131 -> {
                pages = data as Pages<ReceiveEvaluateWrapper.TalkEvaluateInfo>
                // Appending suits a next-page response. A refresh returns all loaded rows at once,
                // so clearing first keeps them from appearing twice.
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                // Checked after every handled response, so an empty refresh or empty load both
                // show the empty view.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                receiveEvaluateAdapter.notifyDataSetChanged()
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
            setTitle("收到的评论", 16f)
            setTextColor(Color.BLACK)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        // The tap callback hands the adapter-supplied value to AnotherMCircleActivity.start.
        receiveEvaluateAdapter = ReceiveEvaluateAdapter(this, datas) {
            AnotherMCircleActivity.start(this@MyReceiverEvaluateActivity,it)
        }

        with(rcv) {
            layoutManager = LinearLayoutManager(context)
            adapter = receiveEvaluateAdapter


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
        // Must precede refreshData, since the lateinit emptyView may be read as soon as the first
        // response is handled.
        initEmptyView()
        refreshData()
    }

    private fun refreshData() {
        isRefresh = true
        // reload everything fetched so far in a single request
        squarePresenter.getReceiveEvaluate(1, pageNum * pageSize,Preferences.getInt("key_userid", 0)!!)
    }
    private fun initEmptyView() {
        // attachToRoot is false, so the view only borrows rcv's layout params until success
        // inserts it.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_view, rcv, false) as ViewGroup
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
        // pageNum is incremented before use, so starting from 1 the first load asks for page 2.
        squarePresenter.getReceiveEvaluate(++pageNum, pageSize,Preferences.getInt("key_userid", 0)!!)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Undoes the attachView made at the top of initViews.
        squarePresenter.detachView()
    }

    override fun onStateChange(state: State) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receiver_evaluate
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyReceiverEvaluateActivity::class.java))
        }
    }
}
