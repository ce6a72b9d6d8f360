/*
 * Shows a paged list of received evaluations in a pull-to-refresh recycler view, fetched through
 * SquarePresenter. initViews wires the refresh header to refreshData and the load footer to
 * loadData, then starts with a refresh. Each request sets isRefresh first, and the presenter's
 * success callback with type 10131 reads that flag to either replace or append to datas, the list
 * the adapter shares. pageNum and pageSize track how much has been loaded, and the last Pages
 * response decides whether more pages exist.
 */
package com.norvetia.muma.view.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.LinearLayoutManager
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.adapter.ReceiveEvaluateAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.fragment_dao.*

class Dao2Fragment : BaseFragment(), SquareContract.View {

    private lateinit var loadView: CommonTextLoadView
    private lateinit var receiveEvaluateAdapter: ReceiveEvaluateAdapter

    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    // Same list instance the adapter renders; success mutates it in place and then notifies the
    // adapter.
    private var datas: MutableList<ReceiveEvaluateWrapper.TalkEvaluateInfo> = mutableListOf()

    // Set by whichever request was started last and read when its response arrives, so it picks
    // replace-or-append and which completion callback ends the spinner.
    private var isRefresh = false

    // Number of pages loaded so far; only loadData raises it, and refreshData multiplies it by
    // pageSize.
    private var pageNum = 1
    private var pageSize = 10

    // Latest response; stays uninitialized until the first success, which loadData checks before
    // paging.
    private lateinit var pages: Pages<ReceiveEvaluateWrapper.TalkEvaluateInfo>
    private lateinit var emptyView: ViewGroup

    override fun success(type: Int, data: Any) {
        when (type) {
            10131 -> {
                pages = data as Pages<ReceiveEvaluateWrapper.TalkEvaluateInfo>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                receiveEvaluateAdapter.notifyDataSetChanged()
                // Ends whichever indicator the current request came from.
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                } else {
                    rcv.onLoadComplete("", 0)
                }
            }
            else -> {
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_dao
    }

    override fun initViews(view: View) {
        squarePresenter.attachView(this)

        receiveEvaluateAdapter = ReceiveEvaluateAdapter(context!!, datas) { t -> AnotherMCircleActivity.start(context!!, t) }
        rcv.layoutManager = LinearLayoutManager(rcv.context)
        rcv.adapter = receiveEvaluateAdapter
        rcv.addRefreshViewCreator(RefreshCreator { refreshData() })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        rcv.addItemDecoration(SpaceItemDecoration(rcv.context.dp2px(8), 1f, 1, 1))
        initEmptyView()
        refreshData()
    }

    // Reloads every page loaded so far in a single request
    private fun refreshData() {
        isRefresh = true
        // With pageNum 3 and pageSize 10 this asks for page 1 with size 30.
        squarePresenter.getReceiveEvaluate(1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun initEmptyView() {
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, rcv, false) as ViewGroup
    }

    private fun loadData() {
        isRefresh = false
        // Before the first response arrives no paging information exists, so a load request does
        // nothing.
        if (::pages.isInitialized) {
            if (!pages.isLastPage()) {
                pageNum++
                squarePresenter.getReceiveEvaluate(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
            } else {
                activity!!.toast("没有更多数据")
                rcv.onLoadComplete("", 500)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        squarePresenter.detachView()
    }

    override fun onStateChange(state: State) {
    }
}
