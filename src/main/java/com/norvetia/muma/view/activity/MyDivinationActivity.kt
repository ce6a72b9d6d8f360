/*
 * Shows the signed-in user's tarot reading history as a paged list with pull-to-refresh and
 * load-more, and opens a web page for a tapped reading. initViews wires the toolbar, adapter, list
 * callbacks and empty view, then starts the first refresh. refreshData and loadData both ask
 * ConstellationPresenter for a slice of the list and set isRefresh first, so the async success
 * callback knows whether to replace or append to divinationList. The presenter is attached before
 * the first request and detached in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.UserTarotListWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.view.activity.general.H5Activity
import com.norvetia.muma.view.adapter.MyDivinationAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView
import com.norvetia.uilibrary.toolbar.CommonToolBar
import org.json.JSONObject

/**
 * 功能:我的占卜页面
 */
class MyDivinationActivity : BaseActivity(), ConstellationContract.View {

    /**
     * Highest page already appended; starts at 1 and only grows, because refreshData reuses it
     * rather than resetting it.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    /**
     * Paging result from the last success; stays uninitialized until the first response arrives,
     * which loadData checks before reading isLastPage.
     */
    private lateinit var pages: Pages<UserTarotListWrapper.UserTarotInfo>
    /**
     * Set just before each request and read in success to choose between replacing the list
     * (refresh) and appending to it (load more).
     */
    private var isRefresh: Boolean = false
    private lateinit var myDivinationAdapter: MyDivinationAdapter
    /**
     * Backing list shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private val divinationList = mutableListOf<UserTarotListWrapper.UserTarotInfo>()
    private lateinit var emptyView: ViewGroup
    private val constellationPresenter: ConstellationPresenter by lazy { ConstellationPresenter() }
    private lateinit var loadView: CommonTextLoadView

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyDivinationActivity::class.java))
        }
    }

    override fun initViews() {
        constellationPresenter.attachView(this)
        findViewById<CommonToolBar>(R.id.ctbar).apply {
            setTitle(getString(R.string.str_module_zhanbu), 16f)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }
        }

        // A tapped item is passed to the web page as a JSON string holding its question id, record
        // id and question type id.
        myDivinationAdapter = MyDivinationAdapter(this, divinationList) { userTarotInfo ->
            val dataStr = JSONObject().apply {
                put("questionId", userTarotInfo.questionId)
                put("tarotlogId", userTarotInfo.id)
                put("questionTypeId", userTarotInfo.questionTypeId)
            }.toString()
            H5Activity.start(this, "?page=taro", dataStr, true)
        }
        findViewById<LoadRefreshRecyclerView>(R.id.rcv).run {
            layoutManager = LinearLayoutManager(context)
            adapter = myDivinationAdapter
            addRefreshViewCreator(RefreshCreator { refreshData() })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            addItemDecoration(
                    SpaceItemDecoration(context.resources.getDimension(R.dimen.dp_8).toInt(),
                            1F,
                            LinearLayoutManager.VERTICAL,
                            4))
        }
        initEmptyView()
        refreshData()
    }

    private fun refreshData() {
        isRefresh = true
        val userId = Preferences.getInt("key_userid", 0)!!
        // Reloads everything already shown in one request: page 1 sized pageNum * pageSize, e.g.
        // after three pages of 10 (pageNum 3) it asks for page 1 with 30 items, so the list keeps
        // its depth and the next loadData continues at page 4.
        constellationPresenter.getUserTarotList(userId, 1, pageNum * pageSize)
    }

    private fun loadData() {
        isRefresh = false
        // No response has arrived yet, so there is no last-page flag to check.
        if (!::pages.isInitialized) return
        if (!pages.isLastPage) {
            // Advanced before the request so the presenter receives the next page number.
            pageNum++
            val userId = Preferences.getInt("key_userid", 0)!!
            constellationPresenter.getUserTarotList(userId, pageNum, pageSize)
        } else {
            toast("没有更多数据")
            // Last page reached: ends the footer loading state without sending a request.
            findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 500)
        }
    }


    /**
     * 初始化emptyView
     */
    private fun initEmptyView() {
        // Inflated with the list as parent for layout params but not attached; success adds it
        // only when the list ends up empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty,
                findViewById<LoadRefreshRecyclerView>(R.id.rcv), false) as ViewGroup
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_divination
    }

    override fun onStateChange(state: State) {
    }

    override fun success(type: Int, data: Any) {
        // Only this one result type is handled; any other type is ignored.
        if (type == 10206) {
            pages = data as Pages<UserTarotListWrapper.UserTarotInfo>
            if (!isRefresh) {
                divinationList.addAll(pages.list)
            } else {
                // A refresh replaces the list because its single request already covers every
                // loaded page.
                divinationList.clear()
                divinationList.addAll(pages.list)
            }
            if (divinationList.isEmpty()) {
                findViewById<LoadRefreshRecyclerView>(R.id.rcv).addEmptyDataView(emptyView)
            }
            myDivinationAdapter.notifyDataSetChanged()
            // Ends whichever indicator started the request, chosen by the same isRefresh flag.
            if (isRefresh) {
                findViewById<LoadRefreshRecyclerView>(R.id.rcv).onRefreshComplete("", 0)
            } else {
                findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 0)
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in initViews.
        constellationPresenter.detachView()
    }

}
