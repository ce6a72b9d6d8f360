/*
 * Shows the current user's liked talks as a paged list with pull-to-refresh and load-more.
 * initViews attaches the fragment to a SquarePresenter, builds an adapter whose callbacks open a
 * user's circle, open a talk's status page or send a vote, and then starts a refresh. The
 * presenter answers through success, where result type 10114 either replaces or extends datas,
 * depending on the isRefresh flag that refreshData or loadData set last, and then closes the
 * matching indicator. pageNum and pages carry the paging position between these calls.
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
import kotlinx.android.synthetic.main.fragment_m_interaction_tab1.*

class MInteractionLikeFragment : BaseFragment(), SquareContract.View {
    override fun getLayoutRes(): Int {
        return R.layout.fragment_m_interaction_tab1
    }

    override fun onStateChange(state: State) {
    }

    override fun error(type: Int, data: Any) {
    }

    // Called by the presenter with a result type and a payload; only type 10114 changes the list,
    // and it relies on isRefresh still holding the value set by the last request made.
    override fun success(type: Int, data: Any) {
        when (type) {
            10114 -> {
                pages = data as Pages<TalkLike>
                if (!isRefresh)
                    datas.addAll(pages.list)
                else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                // The empty placeholder is attached only when the merged list has no items, for
                // example when a refresh returns an empty page.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                squareAdapter.notifyDataSetChanged()
                // Refresh and load-more use different indicators, so the one closed must match the
                // request that produced this page.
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
        // The three callbacks receive a user id, a vote type with a talk id, and a talk id; a vote
        // is sent with the stored user id, which defaults to 0 when none is saved.
        squareAdapter = MyLikeAdapter(rcv.context!!, datas, { userId ->
            AnotherMCircleActivity.start(rcv.context!!, userId)
        }, { voteType, talkId ->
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
        }, { talkId ->
            StatusActivity.start(rcv.context!!, talkId)
        })
        rcv.adapter = squareAdapter
        rcv.addRefreshViewCreator(RefreshCreator {
            refreshData()
        })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        rcv.addItemDecoration(SpaceItemDecoration(rcv.context.dp2px(8), 1f, 1, 1))
        initEmptyView()
        // Initial load; the empty view has to be inflated first because success may attach it.
        refreshData()
    }

    private fun initEmptyView() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_empty_view, rcv, false)
        emptyView = view as ViewGroup
    }

    // Reloads everything loaded so far as one page: with pageNum 3 and pageSize 5 it asks for page
    // 1 with 15 items, so the list keeps its length while pageNum stays at 3.
    private fun refreshData() {
        isRefresh = true
        squarePresenter.getTalkListByLike(1, pageNum * pageSize, Preferences.getInt("key_userid", 0)!!)
    }

    private fun loadData() {
        isRefresh = false
        // pages is set only by the first list result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // isLastPage of the most recent result decides whether another page exists; pageNum is
        // advanced before the request, so the next refresh covers that page too.
        if (!pages.isLastPage) {
            pageNum++
            squarePresenter.getTalkListByLike(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!)
        } else {
            context!!.toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }

    }


    companion object {
        public fun newInstance(): Fragment {
            return MInteractionLikeFragment()
        }
    }

    private val squarePresenter: SquarePresenter by lazy {
        SquarePresenter()
    }
    // Highest page requested so far, starting at 1; only loadData raises it.
    private var pageNum: Int = 1
    private var pageSize: Int = 5
    // Tells success whether to replace datas or append to it.
    private var isRefresh: Boolean = false
    private lateinit var pages: Pages<TalkLike>
    // Backing list shared with the adapter; it is changed in place, so the adapter keeps seeing
    // the same instance.
    private var datas: MutableList<TalkLike> = ArrayList()//动态数据
    private lateinit var squareAdapter: MyLikeAdapter//adapter
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup

}
