/*
 * Shows a paged, pull-to-refresh list of tarot questions for one question type, and opens an H5
 * page when a question is tapped. initViews reads the type id that newInstance placed in the
 * arguments, attaches the fragment to ConstellationPresenter, wires the refresh and load-more
 * creators, and starts a refresh. Both refresh and load-more call getQuestionList, and their
 * results arrive in success under type 10208. The isRefresh flag is set just before each request
 * and tells success whether to replace or append questionList, which the adapter shares.
 */
package com.norvetia.muma.view.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.TarotDivinationQuestionWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.view.activity.general.H5Activity
import com.norvetia.muma.view.adapter.TarotDivinationQuestionAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView

/**
 * 塔罗牌占卜
 */
class TarotDivinationFragment : BaseFragment(), ConstellationContract.View {

    private lateinit var emptyView: ViewGroup

    /**
     * Set by refreshData and loadData; success reads it to choose between replacing and appending,
     * and to choose which completion call ends the spinner.
     */
    private var isRefresh = false

    private lateinit var loadView: CommonTextLoadView

    private lateinit var mQuestionAdapter: TarotDivinationQuestionAdapter

    /**
     * Holds the latest page response and stays uninitialized until the first success, which
     * loadData checks before reading isLastPage.
     */
    private lateinit var pages: Pages<TarotDivinationQuestionWrapper.TarotDivinationQuestionInfo>

    private var questionTypeId = 0

    private var mFirstStart = true
    /**
     * pageNum counts the pages loaded so far; refreshData multiplies it by pageSize to reload
     * everything in one request, e.g. after three pages it asks for page 1 with size 30.
     */
    private var pageNum = 1
    private var pageSize = 10

    /**
     * The adapter holds this same instance, so changing it in place and calling
     * notifyDataSetChanged updates the rows.
     */
    private val questionList = ArrayList<TarotDivinationQuestionWrapper.TarotDivinationQuestionInfo>()

    private val constellationPresenter by lazy { ConstellationPresenter() }

    override fun success(type: Int, data: Any) {
        when (type) {
            10208 -> {
                val temp = data as Pages<TarotDivinationQuestionWrapper.TarotDivinationQuestionInfo>
                pages = temp
                if (!isRefresh) {
                    questionList.addAll(pages.list)
                } else {
                    // A refresh fetches every loaded page at once, so the old items are dropped
                    // rather than duplicated.
                    questionList.clear()
                    questionList.addAll(pages.list)
                }

                // The empty layout is added only when nothing is left after merging.
                if (questionList.isEmpty()) {
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                            .addEmptyDataView(emptyView)
                }
                mQuestionAdapter.notifyDataSetChanged()
                if (isRefresh) {
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                            .onRefreshComplete("", 0)
                } else {
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 0L)
                }
            }
        }
    }

    override fun initViews(view: View) {
        // The arguments must be non-null, which newInstance guarantees; a missing "id" key yields
        // 0.
        questionTypeId = arguments!!.getInt("id")
        constellationPresenter.attachView(this)

        val context = context!!
        // This local name shadows the field but refers to the same list.
        val questionList = questionList
        mQuestionAdapter = TarotDivinationQuestionAdapter(context, questionList) {
            H5Activity.start(this@TarotDivinationFragment.context!!, "?id=${it.id}")
        }
        val rcv = this.view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv)

        rcv.layoutManager = LinearLayoutManager(rcv.context)
        rcv.adapter = mQuestionAdapter

        rcv.addRefreshViewCreator(RefreshCreator { refreshData() })

        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        // This must follow the RecyclerView lookup, because the empty view is inflated against it
        // as parent.
        initEmptyView()

        // The first request goes out as a refresh with pageNum 1, i.e. page 1 of size 10.
        refreshData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun refreshData() {
        isRefresh = true
        constellationPresenter.getQuestionList(questionTypeId, 1, pageSize * pageNum)
    }

    private fun loadData() {
        isRefresh = false
        // A load-more that fires before any response has arrived just closes the footer.
        if (!::pages.isInitialized) {
            view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 0L)
            return
        }
        if (!pages.isLastPage) {
            pageNum++
            constellationPresenter.getQuestionList(questionTypeId, pageNum, pageSize)
        } else {
            context!!.toast("没有更多数据")
            // On the last page no request is sent; the footer is closed with 500L instead of 0L.
            view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 500L)
        }
    }

    //添加空布局
    private fun initEmptyView() {
        emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_view, view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv), false) as ViewGroup
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with attachView in initViews.
        constellationPresenter.detachView()
    }

    override fun error(type: Int, data: Any) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_tarot_divination
    }

    override fun onStateChange(state: State) {
    }

    companion object {
        fun newInstance(typeId: Int): Fragment {
            val fragment = TarotDivinationFragment()
            val bundle = Bundle()
            // The type id is stored under "id", the key initViews reads.
            bundle.putInt("id", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
