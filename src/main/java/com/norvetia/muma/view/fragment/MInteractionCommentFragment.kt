/*
 * Shows the current user's comments in a list that supports pull-to-refresh and load-more.
 * initViews sets up the adapter and the refresh and load hooks, then starts an initial refresh.
 * Both hooks call the presenter's getTalkListByComment, and the reply comes back through success
 * in the 10115 case. There, isRefresh decides whether the shared datas list is replaced or
 * appended to. pages keeps the latest reply and controls whether another load is allowed.
 */
package com.norvetia.muma.view.fragment

import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.Comment
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.StatusActivity
import com.norvetia.muma.view.adapter.InteractionCommentAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadViewCreator
import com.norvetia.uilibrary.recycleView.refreshLoad.RefreshViewCreator
import kotlinx.android.synthetic.main.fragment_m_interaction_tab1.*

class MInteractionCommentFragment : BaseFragment(), SquareContract.View {
    private val squarePresenter by lazy { SquarePresenter() }
    private val datas = mutableListOf<Comment>()
    private lateinit var commentAdapter: InteractionCommentAdapter
    private lateinit var loadView: CommonTextLoadView
    private var pages: Pages<Comment>? = null
    // Set just before each request and read in success to choose between replace and append, and
    // between the refresh and load completion callbacks.
    private var isRefresh = false
    // Counts the pages shown so far; refreshData multiplies it by pageSize, so after three pages
    // it asks for page 1 with 15 items and pageNum stays correct for the next load.
    private var pageNum = 1
    private var pageSize = 5
    private lateinit var emptyView: ViewGroup
    companion object {
        fun newInstance(): Fragment = MInteractionCommentFragment()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_m_interaction_tab1
    }

    override fun initViews(view: View) {
        // Pairs with detachView in onDestroy.
        squarePresenter.attachView(this)
        with(rcv) {
            layoutManager = LinearLayoutManager(context)
            commentAdapter = InteractionCommentAdapter(context, datas,
                    { id ->
                        AnotherMCircleActivity.start(context, id)
                    }) { relationId ->
                StatusActivity.start(context!!, relationId)
            }
            adapter = commentAdapter
            addRefreshViewCreator(RefreshCreator({
                refreshData()
            }))
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(SpaceItemDecoration(context.dp2px(8), 1f, 1, 1))
        }
        initEmptyView()
        // The first fetch goes through the refresh path with pageNum 1, so it asks for page 1 with
        // 5 items.
        refreshData()
    }

    private fun initEmptyView() {

        emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_view, rcv, false) as ViewGroup
    }

    private fun refreshData() {
        isRefresh = true
        // Reload everything loaded so far as a single page
        squarePresenter.getTalkListByComment(1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        isRefresh = false
        // Until the first reply arrives, a load gesture does nothing and no completion callback is
        // sent.
        if(null==pages) return
        if (!pages!!.isLastPage) {
            // Incremented before the request, so the call fetches the page after those already
            // shown.
            pageNum++
            squarePresenter.getTalkListByComment(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
        } else {
            context!!.toast("没有更多数据")
            rcv.onLoadComplete("",500)
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10115 -> {
                // Replaced by every reply, so isLastPage reflects the most recent request,
                // including a combined refresh page.
                pages = data as Pages<Comment>
                if (!isRefresh) {
                    datas.addAll((data as Pages<Comment>).list)
                } else {
                    datas.clear()
                    datas.addAll((data as Pages<Comment>).list)
                }
                // The empty view is added only when the list is empty after the merge.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                commentAdapter.notifyDataSetChanged()
                if (isRefresh) rcv.onRefreshComplete("", 0) else rcv.onLoadComplete("",0)
            }
        }
    }

    override fun onStateChange(state: State) {

    }

    override fun onDestroy() {
        super.onDestroy()
        squarePresenter.detachView()
    }
}
