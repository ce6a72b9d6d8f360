/*
 * Shows the blank list in a refreshable, paged RecyclerView backed by AnotherPresenter.
 * refreshData and loadData send requests through the presenter, and the replies come back through
 * success, keyed by type: 10312 carries a page, and 10313 confirms a deletion started from the
 * adapter callback. The isRefresh flag, set before each request, decides whether a returned page
 * replaces or extends blankList and which completion call the list receives. The presenter is
 * attached at the start of initViews and detached in onDestroy.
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
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.BlankListWrapper
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.view.adapter.BlankListAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView
import com.norvetia.uilibrary.toolbar.CommonToolBar

/**
 * 黑名单
 */
class BlankListActivity: BaseActivity(), AnotherContract.View{

    private val anotherPresenter: AnotherPresenter by lazy { AnotherPresenter() }

    private lateinit var mBlankListAdapter: BlankListAdapter

    private val blankList: MutableList<BlankListWrapper.BlankListInfo> = arrayListOf()

    /**
     * Holds the last page received; loadData checks isInitialized because this stays unset until
     * the first 10312 reply.
     */
    private lateinit var pages: Pages<BlankListWrapper.BlankListInfo>

    /**
     * Counts the pages loaded so far, starting at 1, so a refresh can refetch all of them in one
     * request.
     */
    private var pageNum = 1

    private var pageSize = 10

    private lateinit var loadView: CommonTextLoadView

    private lateinit var emptyView: ViewGroup

    private var isRefresh = false

    override fun getLayoutId() = R.layout.activity_blank_list


    override fun success(type: Int, data: Any) {
        when (type) {
            10312 -> {
                // Unchecked cast: success trusts the presenter to send a Pages of BlankListInfo
                // for type 10312.
                pages = data as Pages<BlankListWrapper.BlankListInfo>

                // A load appends the new page; a refresh replaces the whole list, since its single
                // request already covers every loaded page.
                if (!isRefresh){
                    blankList.addAll(pages.list)
                }else{
                    blankList.clear()
                    blankList.addAll(pages.list)
                }

                if (blankList.isEmpty()){
                    findViewById<LoadRefreshRecyclerView>(R.id.rcv).addEmptyDataView(emptyView)
                }

                mBlankListAdapter.notifyDataSetChanged()
                if (isRefresh){
                    findViewById<LoadRefreshRecyclerView>(R.id.rcv).onRefreshComplete("", 0L)
                }else{
                    findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 0L)
                }
            }

            // After a deletion succeeds, the whole loaded range is fetched again instead of
            // removing the row locally.
            10313 ->{
                data as GeneralWrapper
                refreshData()
            }
        }
    }


    override fun error(type: Int, data: Any) {
    }


    override fun initViews() {
        anotherPresenter.attachView(this)

        val ctb = findViewById<CommonToolBar>(R.id.ctb)
        ctb.setTitle(getString(R.string.str_setting_black_list), 16f)
        ctb.setTextColor(Color.BLACK)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20, {
            finish()
        })

        // The adapter callback's argument is passed to deleteBlankList together with the user id
        // from Preferences, which defaults to 0.
        mBlankListAdapter = BlankListAdapter(this, blankList){
            anotherPresenter.deleteBlankList(Preferences.getInt("key_userid", 0)!!,it)
        }

        findViewById<LoadRefreshRecyclerView>(R.id.rcv).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mBlankListAdapter
            it.addRefreshViewCreator(RefreshCreator { refreshData() })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            it.addLoadViewCreator(loadView)
            it.addItemDecoration(SpaceItemDecoration(dp2px(this, 1), 1f, 1, 4))
        }
        initEmptyView()
        refreshData()
    }

    // Reloads everything loaded so far in a single first page
    private fun refreshData() {
        // Setting isRefresh first makes success replace the list and call onRefreshComplete when
        // the reply arrives.
        isRefresh = true
        // With pageNum 3 and pageSize 10, this asks for page 1 with size 30, and pageNum stays 3,
        // so the next load requests page 4 of size 10.
        anotherPresenter.getBlankList(Preferences.getInt("key_userid", 0)!!,1,pageNum * pageSize)
    }

    private fun loadData(){
        isRefresh = false
        // Load requests that arrive before the first page are ignored.
        if (!::pages.isInitialized) return
        if (!pages.isLastPage()){
            pageNum++
            anotherPresenter.getBlankList(Preferences.getInt("key_userid", 0)!!,pageNum,pageSize)
        }else{
            // No request is sent here; the load indicator is closed with 500L instead of the 0L
            // used after real data.
            toast("没有更多数据")
            findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 500L)
        }
    }

    private fun initEmptyView(){
        // Inflated against the RecyclerView without attaching it, so the view takes that parent's
        // layout params and is only shown when success finds the list empty.
        emptyView = LayoutInflater.from(this)
                .inflate(R.layout.layout_empty, findViewById<LoadRefreshRecyclerView>(R.id.rcv) ,false) as ViewGroup
    }

    override fun onStateChange(state: State) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy means replies from the presenter no longer reach this
        // finished view.
        anotherPresenter.detachView()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BlankListActivity::class.java))
        }
    }
}
