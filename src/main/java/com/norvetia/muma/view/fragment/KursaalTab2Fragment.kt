/*
 * Shows a paged article list in a refreshable recycler view and fetches it through
 * SquarePresenter, which answers through success with a type code. Pull-to-refresh sets isRefresh
 * true and scroll loading sets it false before asking the presenter. success reads that flag to
 * either replace or append the returned page and to close the matching indicator. Opening an
 * article or banner first passes canNext, which may open login or profile completion instead.
 */
package com.norvetia.muma.view.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.ArticleInfo
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.adapter.ArticleListAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.fragment_kursaal_tab2.*

class KursaalTab2Fragment : BaseFragment(), SquareContract.View {

    private var pageNum = 1
    private var pageSize = 30
    // Chooses in success between replacing and appending datas; setUserVisibleHint does not change
    // it.
    private var isRefresh: Boolean = false
    private lateinit var pages: Pages<ArticleInfo>
    private val datas = mutableListOf<ArticleInfo>()
    private val squarePresenter by lazy { SquarePresenter() }
    private lateinit var mAdapter: ArticleListAdapter
    private lateinit var loadView: CommonTextLoadView

    override fun getLayoutRes() = R.layout.fragment_kursaal_tab2

    override fun onStateChange(state: State) {

    }

    override fun initViews(view: View) {
        squarePresenter.attachView(this)
        context!!.apply {
            // Item clicks open details only when canNext allows.
            mAdapter = ArticleListAdapter(this, datas) { _, article ->
                if (canNext()) ArticleDetailsActivity.start(context!!, article.id, article.style)
            }
        }
        view_margin75.visible()

        rcv.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
            addRefreshViewCreator(RefreshCreator {
                isRefresh = true
                refreshData()
            })

            loadView = object : CommonTextLoadView(false) {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Clearing here matters because isRefresh may still be false, so success would append
            // the refreshed page onto the old items.
            datas.clear()
            if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
            refreshData()
        }
    }

    private fun refreshData() {
        // Reloads everything loaded so far in one request from page 1. For example, after two
        // load-mores (pageNum 3, pageSize 30) it asks for 90 items; pageNum is kept, so the next
        // loadData asks for page 4 of size 30.
        squarePresenter.getArticles(1, pageNum * pageSize)
    }

    private fun loadData() {
        // pages is lateinit; until a Pages result has arrived through success the load is
        // simply closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        pages.apply {
            // Uses the most recently received Pages, whether it came from a refresh or a load.
            if (!isLastPage()) {
                pageNum += 1
                squarePresenter.getArticles(pageNum, pageSize)
            } else {
                // On the last page a toast is shown and the load indicator is closed with a delay
                // of 500.
                context!!.toast("没有更多数据")
                rcv.onLoadComplete("", 500)
            }
        }
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // Banner articles arrive as a plain list; a banner tap opens the article at the tapped
            // index.
            10105 -> {
                val list: List<ArticleInfo> =
                    data as List<ArticleInfo>
                mAdapter.renderBanner(list) {
                    if (canNext()) ArticleDetailsActivity.start(
                        context!!,
                        list[it].id,
                        list[it].style
                    )
                }
            }
            10104 -> {
                // Replacing pages here is what later loadData reads for isLastPage.
                pages = data as Pages<ArticleInfo>
                if (!isRefresh) datas.addAll(pages.list)
                else {
                    datas.clear()
                    datas.addAll(pages.list)
                }

                mAdapter.notifyDataSetChanged()
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                } else rcv.onLoadComplete("", 0)
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    internal fun canNext(): Boolean {
        // A stored user id of 0, which is also the default when the key is missing, sends the user
        // to login; an incomplete profile goes to completion; true only when both checks pass.
        if (Preferences.getInt("key_userid", 0) == 0) {
            LoginActivity.start(activity!!)
            return false
        }

        if (Preferences.getBoolean("key_complete", false) == false) {
            CompleteInfoForUser.start(activity!!)
            return false
        }
        return true
    }
}
