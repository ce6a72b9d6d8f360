/*
 * Shows received-like entries in a list that supports pull-to-refresh and paging, and opens
 * AnotherMCircleActivity for the id of a tapped entry. initViews attaches the presenter, wires up
 * the adapter, refresh creator and load-more view, then requests the first data. Results arrive in
 * success under type 10130, where isRefresh decides whether the page replaces datas or is appended
 * to it. pageNum and pages carry the paging state between load-more calls, and onDestroy detaches
 * the presenter.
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
import com.norvetia.muma.mvp.model.ReceiveLikeWrapper
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.adapter.ReceiveLikeAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.fragment_dao.*

class Dao1Fragment : BaseFragment(), SquareContract.View {

    private lateinit var receiveLikeAdapter: ReceiveLikeAdapter
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup
    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }
    // Set before each request and read in success to choose between replacing and appending, and
    // to pick which completion call ends the loading indicator.
    private var isRefresh = false //设置当前是否刷新数据, 非刷新则为加载更多
    private var pageSize = 10
    private lateinit var pages: Pages<ReceiveLikeWrapper.TalkLikeInfo>
    private var pageNum = 1
    private val datas = mutableListOf<ReceiveLikeWrapper.TalkLikeInfo>()

    // Only type 10130 is handled. Any other type falls through the when and is ignored.
    override fun success(type: Int, data: Any) {
        when (type) {
            10130 -> {
                (data as Pages<ReceiveLikeWrapper.TalkLikeInfo>).let {
                    // Kept so that loadData can check isLastPage before asking for another page.
                    pages = it //设置页码信息
                    if(!isRefresh) {//更多数据
                        datas.addAll(it.list)
                    } else {//刷新
                        datas.clear()
                        datas.addAll(it.list)
                    }

                    // The empty view is added only when no entries remain after the merge.
                    if (datas.isEmpty()) {
                        rcv.addEmptyDataView(emptyView)
                    }
                    //更新数据
                    receiveLikeAdapter.notifyDataSetChanged()
                    // The completion call must match the request kind, or the wrong indicator
                    // would keep spinning.
                    if (isRefresh) {
                        rcv.onRefreshComplete("", 0)
                    } else {
                        rcv.onLoadComplete("", 0)
                    }
                }
            }

        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun onStateChange(state: State) {
    }


    override fun getLayoutRes(): Int = R.layout.fragment_dao

    override fun initViews(view: View) {
        // Attached before any request, since the presenter reports its results back through this
        // view.
        squarePresenter.attachView(this)
        receiveLikeAdapter = ReceiveLikeAdapter(context!!,datas) { id ->
            AnotherMCircleActivity.start(context!!,id)
        }
        rcv.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = receiveLikeAdapter
            //刷新
            addRefreshViewCreator(RefreshCreator {
                refreshData()
            })
            //加载更多
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(SpaceItemDecoration(context.dp2px(8),1f,1,1))
        }

        //初始化空布局视图
        initEmptyView()
        // The first load goes through the refresh path, so success replaces datas instead of
        // appending to it.
        refreshData()

    }


    private fun initEmptyView(){
        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty,rcv,false) as ViewGroup
    }

    private fun refreshData() {
        isRefresh = true //刷新数据
        // A refresh always asks for page 1 with a size of pageNum * pageSize. For example, after
        // three pages of 10 it fetches the first 30 entries in one call, keeping the list as long
        // as before.
        squarePresenter.getReceiveLike(1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        isRefresh = false
        // Nothing to page through until the first page has arrived
        if (::pages.isInitialized) {
            if (!pages.isLastPage()) { //加载更多

                // The pre-increment advances pageNum before the call, so from page 1 this requests
                // page 2, and the new value stays for the next refresh size.
                squarePresenter.getReceiveLike(++pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
            } else {
                // On the last page no request is sent, so the load view is completed here instead
                // of in success.
                activity!!.toast("没有更多数据")
                rcv.onLoadComplete("",500L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached on destroy so that the presenter no longer calls back into a fragment that is
        // gone.
        squarePresenter.detachView()
    }

}
