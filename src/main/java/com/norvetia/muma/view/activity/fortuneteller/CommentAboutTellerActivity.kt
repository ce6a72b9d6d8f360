/*
 * This screen shows a paged list of comments for one user id. Pull-to-refresh reloads page 1, and
 * pull-up loads the next page, both through AugursPresenter. The fromBill flag picks which
 * presenter call runs. The presenter answers through success or error with a numeric type. The
 * isRefresh flag is set before each request and read in the callbacks, so it decides whether rows
 * are replaced or appended and which completion is signalled. The presenter is attached in
 * initViews and detached in onDestroy.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.ViewGroup
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.toast
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.BillComment
import com.norvetia.muma.mvp.model.BillCommentBean
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.adapter.CommentAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.activity_comment_about_teller.*

class CommentAboutTellerActivity : BaseActivity(), AugursContract.View {
    override fun getLayoutId(): Int = R.layout.activity_comment_about_teller

    companion object {
        /**
         * @param fromComment 从我的评价进入显示"我的评价"，否则为"全部评价"
         * @param fromBill 从订单进入，调对应的订单评价接口
         * @param special 是否是缘主的我的评价
         */
        fun start(context: Context, userId: Int, fromComment: Boolean = false , fromBill: Boolean = false, special: Boolean = false) {
            val intent = Intent(context, CommentAboutTellerActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("fromComment", fromComment)
            intent.putExtra("fromBill", fromBill)
            intent.putExtra("special", special)
            context.startActivity(intent)
        }
    }

    override fun onStateChange(state: State) {
    }

    // 是否从我的评价中启动
    private var fromComment: Boolean = false
    // 是否是从订单中启动
    private var fromBill: Boolean = false
    // 是否是缘主的评价
    private var special: Boolean = false
    // 术士id
    private var userId: Int = 0

    override fun parseIntent() {
        super.parseIntent()
        // Missing extras fall back to user id 0 and all flags false.
        userId = intent.getIntExtra("userId", 0)
        fromComment = intent.getBooleanExtra("fromComment", false)
        fromBill = intent.getBooleanExtra("fromBill", false)
        special = intent.getBooleanExtra("special", false)
    }

    private val augursPresenter by lazy { AugursPresenter() }
    private lateinit var commentAdapter: CommentAdapter
    private var pageNum: Int = 1
    // Each request asks for 5 items, starting from page 1.
    private var pageSize: Int = 5
    // True while a pull-to-refresh request is in flight and false for load-more. The callbacks use
    // it to pick between replacing and appending rows.
    private var isRefresh: Boolean = false
    private lateinit var loadView: CommonTextLoadView
    // Holds the most recently received page; loadData reads isLastPage from it to decide whether
    // another request is needed.
    private lateinit var pages: Pages<BillCommentBean>
    private val datas = mutableListOf<BillCommentBean>()

    override fun success(type: Int, data: Any) {
        // Only type codes 10415 and 10416 are handled; any other success type is ignored.
        when (type) {
            10415 -> {
                this.pages = data as Pages<BillCommentBean>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }
                commentAdapter.notifyDataSetChanged()
                if (isRefresh)
                    rcv.onRefreshComplete("", 0)
                else
                    rcv.onLoadComplete("", 0)
            }

            // This result wraps a page plus a separate evaluate entry.
            10416 -> {
                var billComment = data as BillComment
                this.pages = billComment.pageInfo
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    // On refresh, the bill's own evaluate becomes the first row, ahead of the page
                    // rows. For example, one evaluate plus 5 page items gives 6 rows. Later pages
                    // append only their list.
                    datas.clear()
                    datas.add(billComment.evaluate)
                    datas.addAll(pages.list)
                }
                // The empty view is added only in this branch, when no rows remain after the
                // update.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }
                commentAdapter.notifyDataSetChanged()
                if (isRefresh)
                    rcv.onRefreshComplete("", 0)
                else
                    rcv.onLoadComplete("", 0)
            }
        }
    }

    // Any failure shows the message as a toast and ends the indicator for the current mode, so the
    // list does not stay in a loading state.
    override fun error(type: Int, data: Any) {
        toast(data.toString())
        if (isRefresh)
            rcv.onRefreshComplete("", 0)
        else
            rcv.onLoadComplete("", 0)
    }

    override fun initViews() {
        augursPresenter.attachView(this)

        ctb.setTitle(if (fromComment) "我的评价" else "全部评价", 16f)
        ctb.setTitleTextColor(resources.getColor(R.color.black))
        // The back icon is sized 11 by 20, written as halves of 22 and 40.
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 22 / 2, 40 / 2, {
            finish()
        })

        commentAdapter = CommentAdapter(this, datas, special)
        rcv.setNestedScrollingEnabled(false)
        rcv.setLayoutManager(LinearLayoutManager(rcv.context))
        rcv.setAdapter(commentAdapter)

        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider) as Drawable)
        rcv.addItemDecoration(itemDecoration)

        // 下拉刷新
        rcv.addRefreshViewCreator(RefreshCreator { refreshData() })
        // 上拉加载更多
        loadView = object : CommonTextLoadView() {
            // isRefresh is cleared before loading so that the result is appended rather than
            // replacing the list.
            override fun doLoading() {
                isRefresh = false
                loadData()
            }
        }

        rcv.addLoadViewCreator(loadView)
        initEmptyView()
        // The first load runs as a refresh of page 1.
        refreshData()
    }

    private lateinit var emptyView: ViewGroup
    private fun initEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, rcv, false) as ViewGroup
    }

    private fun refreshData() {
        isRefresh = true
        // Resetting to page 1 means the next load-more asks for page 2.
        pageNum = 1
        if (fromBill) {
            augursPresenter.getEvaluatesInBill(pageNum, pageSize, userId)
        } else {
            augursPresenter.getEvaluates(pageNum, pageSize, userId)
        }
    }

    private fun loadData() {
        // No page has been received yet, so there is nothing to continue from.
        if (!this::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        // At the last page, no request is sent and the load indicator is closed.
        if (pages.isLastPage) {
            toast("没有更多数据")
            rcv.onLoadComplete("", 500)
            return
        }
        // The page number advances before the request; for example, after page 1 has loaded, the
        // next request asks for page 2 with size 5.
        pageNum += 1
        if (fromBill) {
            augursPresenter.getEvaluatesInBill(pageNum, pageSize, userId)
        } else {
            augursPresenter.getEvaluates(pageNum, pageSize, userId)
        }
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy stops presenter callbacks from reaching this view after
        // it is destroyed.
        augursPresenter.detachView()
        super.onDestroy()
    }
}
