/*
 * Shows a pull-to-refresh, load-more list of notices for the stored user, filtered by the integer
 * type passed in the launch intent. On setup it attaches both presenters, clears the unread count
 * for that type, builds the list and asks for the first page. Pages arrive through success with
 * code 10306. The shared isRefresh flag decides whether a page replaces or extends datas, and
 * which completion call ends the spinner. Refresh and load-more both set that flag before calling
 * the presenter, so each response is read against whichever request was started last.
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
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.MsgListWrapper
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.orders.OrdersDetailActivity
import com.norvetia.muma.view.adapter.NoticesAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView
import com.norvetia.uilibrary.toolbar.CommonToolBar

/**
 * Paged list of notices; the "type" extra selects the kind of notice shown.
 */
class NoticeActivity : BaseActivity(), AnotherContract.View, AugursContract.View {

    override fun error(type: Int, data: Any) {

    }

    companion object {


        /**
         * Puts the type under the "type" key, which parseIntent reads back.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, NoticeActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    private var type = 0

    override fun parseIntent() {
        super.parseIntent()
        // Falls back to 0 when the extra is absent; 0 matches no title branch below.
        type = intent.getIntExtra("type", 0)
    }


    private val anotherPresenter by lazy { AnotherPresenter() }
    private val augursPresenter by lazy { AugursPresenter() }
    private lateinit var pages: Pages<MsgListWrapper.MsgBean>
    private var isRefresh = false
    private var pageNum = 1
    /**
     * Size of each load-more page; refresh sends pageNum times pageSize as its count instead.
     */
    private var pageSize = 5
    private var datas = mutableListOf<MsgListWrapper.MsgBean>()
    private lateinit var noticeAdapter: NoticesAdapter


    override fun getLayoutId() = R.layout.activity_notice

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        anotherPresenter.attachView(this)
        augursPresenter.attachView(this)

        val ctb = findViewById<CommonToolBar>(R.id.ctb)

        // Only types 1, 4, 5 and 6 set a title; any other value leaves the toolbar title as the
        // layout has it.
        when (type) {
            1 -> ctb.setTitle("系统消息", 16f)
            4 -> ctb.setTitle("叨叨消息", 16f)
            5 -> ctb.setTitle("订单通知", 16f)
            6 -> ctb.setTitle("我的评价", 16f)
        }

        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }

        // A user with no stored id is sent as 0 here and in both requests.
        val userId = Preferences.getInt("key_userid", 0)!!
        augursPresenter.clearUnreadCount(userId, type)

        // The click handler gets an item position and parses that item's params as an order id, so
        // "123" opens order 123. Params that do not parse are swallowed by the catch and nothing
        // opens.
        noticeAdapter = NoticesAdapter(this, datas) { it ->
            try {
                val orderId = datas[it].msg.params.toInt()
                OrdersDetailActivity.start(this, orderId)
            } catch (e: Exception) {

            }
        }

        val lrrv = findViewById<LoadRefreshRecyclerView>(R.id.rcv)
        lrrv.layoutManager = LinearLayoutManager(lrrv.context)
        lrrv.adapter = noticeAdapter

        //创建刷新
        lrrv.addRefreshViewCreator(RefreshCreator {
            refreshData()
        })

        //创建加载
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                loadData()
            }
        }

        // loadView is lateinit and is assigned just above, so this order must hold.
        lrrv.addLoadViewCreator(loadView)

        initEmptyView()
        refreshData()
    }

    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup

    private fun initEmptyView() {
        emptyView = LayoutInflater.from(this)
            .inflate(
                R.layout.layout_empty,
                findViewById<LoadRefreshRecyclerView>(R.id.rcv), false
            ) as ViewGroup
    }

    override fun success(type: Int, data: Any) {
        if (type == 10306) {
            // Unchecked cast; the code trusts that 10306 always carries Pages of MsgBean.
            pages = data as Pages<MsgListWrapper.MsgBean>
            // A refresh clears first so the new first page replaces the list, while a load appends
            // after the existing items.
            if (!isRefresh) {
                datas.addAll(pages.list)
            } else {
                datas.clear()
                datas.addAll(pages.list)
            }
            // The empty view is added only when no items are held after merging.
            if (datas.isEmpty()) {
                findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                    .addEmptyDataView(emptyView)
            }
            noticeAdapter.notifyDataSetChanged()
            if (isRefresh)
                findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                    .onRefreshComplete("", 0)
            else
                findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                    .onLoadComplete("", 0)
        }
    }

    //刷新数据
    private fun refreshData() {
        isRefresh = true
        pageNum = 1
        // With pageNum reset to 1 and pageSize 5, this asks for page 1 holding 5 items.
        val count = pageNum * pageSize
        val userId = Preferences.getInt("key_userid", 0)!!
        anotherPresenter.getMsgListByPage(1, count, userId, type)
    }

    //加载数据
    private fun loadData() {
        isRefresh = false
        // Before any page has arrived, load-more does nothing and never calls onLoadComplete.
        if (this::pages.isInitialized) {
            if (!pages.isLastPage) {
                // After a refresh pageNum is 1, so the first load asks for page 2 of 5 items.
                pageNum++
                anotherPresenter.getMsgListByPage(pageNum, pageSize, Preferences.getInt("key_userid", 0)!!, type)
            } else {
                toast("没有更多数据")
                findViewById<LoadRefreshRecyclerView>(R.id.rcv)
                    .onLoadComplete("", 500)
            }
        }
    }

    /**
     * Both presenters are detached before super.onDestroy, so they hold no view after this screen
     * is destroyed.
     */
    override fun onDestroy() {
        anotherPresenter.detachView()
        augursPresenter.detachView()
        super.onDestroy()
    }
}
