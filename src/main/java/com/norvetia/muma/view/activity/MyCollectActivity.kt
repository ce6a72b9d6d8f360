/*
 * Lists the current user's collected items in a refreshable, pageable RecyclerView and opens the
 * article detail screen when an item is tapped. initViews attaches the presenter, builds the
 * adapter over the shared datas list, wires the refresh and load-more creators, and then starts a
 * refresh. Refreshes and load-more requests both go through SquarePresenter.getCollections and
 * come back to success with type 10116. There, the isRefresh flag decides whether the page
 * replaces or extends datas and which completion callback runs. The presenter is detached in
 * onDestroy.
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
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.CollectionInfo
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.adapter.CollectionAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.decoration.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity : BaseActivity(), SquareContract.View {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyCollectActivity::class.java))
        }
    }

    private val squarePresenter: SquarePresenter by lazy { SquarePresenter() }

    override fun error(type: Int, data: Any) {

    }

    private val datas = mutableListOf<CollectionInfo>()
    // This is the most recently received page, and its isLastPage flag decides whether load-more
    // sends another request.
    private var pages: Pages<CollectionInfo>? = null
    private lateinit var collectionAdapter: CollectionAdapter
    // This is the number of pageSize pages loaded so far. For example, after two successful
    // load-mores it is 3, so a refresh asks for page 1 with 15 items.
    private var pageNum = 1
    private var pageSize = 5
    // It is set by whichever request was issued last, and success reads it to choose between
    // replacing and appending.
    private var isRefresh = false
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup

    override fun success(type: Int, data: Any) {

        when (type) {
            10116 -> {
                // This is an unchecked cast, because the data for type 10116 is only assumed to be
                // a Pages<CollectionInfo>.
                pages = data as Pages<CollectionInfo>
                if (!isRefresh) {
                    datas.addAll(pages!!.list)
                } else {
                    datas.clear()
                    datas.addAll(pages!!.list)
                }

                // The empty view is added only when the combined list is still empty after this
                // response.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)
                }

                collectionAdapter.notifyDataSetChanged()
                if (isRefresh)
                    // The second argument is a delay, and 0 completes the indicator at once.
                    rcv.onRefreshComplete("", 0)
                else {
                    rcv.onLoadComplete("", 0)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_collect
    }

    override fun onStateChange(state: State) {

    }

    override fun initViews() {
        squarePresenter.attachView(this)
        ctb.setTitle(getString(R.string.titled_my_collect), 16f)
        ctb.addLeftIcon(1,R.drawable.icon_left_back,11,20){
            finish()
        }
        collectionAdapter = CollectionAdapter(this, datas) {
            // The tapped item's targetId and style select the article to show.
            ArticleDetailsActivity.start(this@MyCollectActivity, it.targetId, it.style)
        }
        rcv.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = collectionAdapter
            addRefreshViewCreator(RefreshCreator {
                refreshData()
            })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            // Items are separated by a 1 dp gap.
            addItemDecoration(SpaceItemDecoration(context.dp2px(1), 1f, 1, 1))
        }
        initEmptyView()
        // This is the initial load, sent as a refresh with pageNum 1 and pageSize 5.
        refreshData()
    }

    private fun initEmptyView() {
        emptyView = LayoutInflater.from(this@MyCollectActivity).inflate(
            R.layout.layout_empty,
            rcv, false
        ) as ViewGroup
    }

    private fun refreshData() {
        isRefresh = true
        // reload everything loaded so far in a single page
        squarePresenter.getCollections(
            1,
            pageNum * pageSize,
            Preferences.getInt("key_userid", 0)!!
        )
    }

    private fun loadData() {
        isRefresh = false
        // Before the first response arrives, pages is null and a load request only completes the
        // load view.
        if (pages != null) {
            if (pages!!.isLastPage) {
                toast("没有更多数据")
                // The 500 delay keeps the load view visible briefly after the toast.
                rcv.onLoadComplete("", 500)
            } else {
                // pageNum advances before the request, so a later refresh also covers this page.
                pageNum++
                squarePresenter.getCollections(
                    pageNum,
                    pageSize,
                    Preferences.getInt("key_userid", 0)!!
                )
            }
        } else {
            rcv.onLoadComplete("", 0)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy stops the presenter from delivering results to this
        // destroyed view.
        squarePresenter.detachView()
    }
}
