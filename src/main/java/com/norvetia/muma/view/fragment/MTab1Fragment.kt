/*
 * Shows the current user's own talks as a paged timeline with pull-to-refresh and load-more.
 * initViews attaches the fragment to a SquarePresenter, wires the vote callback from
 * TimeLineTalkAdapter to insertVote, and starts a load. Results come back through success, where
 * type 10107 replaces or extends datas according to isRefresh, which callers set before calling
 * refreshData or loadData. A StringState of type "UPDATE_DYNAMIC" from the state store also
 * triggers a full reload.
 */
package com.norvetia.muma.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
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
import kotlinx.android.synthetic.main.load_refresh_view_layout.*

class MTab1Fragment : BaseFragment(), SquareContract.View {
    override fun getLayoutRes(): Int {
        return R.layout.load_refresh_view_layout
    }

    // Only StringState is handled; every other state is ignored.
    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
        }
    }

    private fun renderStringState(state: StringState) {
        when (state.type) {
            "UPDATE_DYNAMIC" -> {
                // The flag is set before reloading so that the answer replaces the list instead of
                // being appended to it.
                isRefresh = true
                refreshData()
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    // Type 10107 carries a Pages<Talk>; the flag chooses between clear-and-add and a plain append,
    // and then the matching indicator is closed.
    override fun success(type: Int, data: Any) {
        when (type) {
            10107 -> {
                pages = data as Pages<Talk>
                if (!isRefresh)
                    datas.addAll(pages.list)
                else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                timeLineAdapter.notifyDataSetChanged()
                if (isRefresh)
                    rcv.onRefreshComplete("", 0)
                else
                    rcv.onLoadComplete("", 0)
            }
            10126 ->
                data as GeneralWrapper
        }
    }

    override fun initViews(view: View) {
        squarePresenter.attachView(this)
        rcv.layoutManager = LinearLayoutManager(rcv.context)
        // Votes are sent with the stored user id, which defaults to 0; the final true is passed to
        // the adapter as is.
        timeLineAdapter = TimeLineTalkAdapter(rcv.context, datas, { voteType, talkId ->
            squarePresenter.insertVote(
                VoteParams(
                    VoteParams.VoteInfo(
                        5,
                        talkId.toString(),
                        Preferences.getInt("key_userid", 0)!!.toString(),
                        voteType.toString()
                    )
                )
            )
        }, true)
        rcv.adapter = timeLineAdapter
        rcv.addRefreshViewCreator(RefreshCreator {
            // Here the caller sets the flag, because refreshData itself leaves isRefresh
            // unchanged.
            isRefresh = true
            refreshData()
        })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                isRefresh = false
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        // This first request runs with isRefresh still false, so its result is appended to the
        // empty list and closes the load indicator rather than the refresh one.
        refreshData()
    }

    // Reloads all pages so far in one request: with pageNum 2 and pageSize 10 it asks for page 1
    // with 20 items.
    private fun refreshData() {
        squarePresenter.getTalkListByUserId(1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        // pages is set only by the first list result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // pageNum is raised before the request, so a later refresh includes the newly loaded page.
        if (!pages.isLastPage) {
            pageNum++
            squarePresenter.getTalkListByUserId(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
        } else {
            context!!.toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }

    }

    // Highest page requested so far, raised only in loadData and never reset by a refresh.
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    // Has to be set before each request, since success reads it to pick replace or append.
    private var isRefresh: Boolean = false
    private lateinit var pages: Pages<Talk>
    // Backing list shared with the adapter and changed in place.
    private var datas: MutableList<Talk> = ArrayList()//动态数据
    private lateinit var timeLineAdapter: TimeLineTalkAdapter//adapter
    private lateinit var loadView: CommonTextLoadView
    private val squarePresenter: SquarePresenter by lazy {
        SquarePresenter()
    }
}
