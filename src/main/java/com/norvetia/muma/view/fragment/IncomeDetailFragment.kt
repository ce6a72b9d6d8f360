/*
 * Shows a paged list of wallet records fetched through AugursPresenter in a recycler that supports
 * pull-to-refresh and load-more. setArguments turns the tab title into a request path. refreshData
 * asks for page 1, and loadData asks for the next page until the last response reports the last
 * page. success merges each result into the list the adapter shares: a refresh replaces it and a
 * load appends to it. The isRefresh flag, set by whichever action started the request, decides
 * both the merge and which indicator gets closed.
 */
package com.norvetia.muma.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.WalletDetail
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.adapter.WalletDetailAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.load_refresh_view_layout.*

/**
 * A simple [Fragment] subclass.
 *
 */
class IncomeDetailFragment : BaseFragment(), AugursContract.View {
    // Holds the most recent page response; its isLastPage decides whether load-more sends another
    // request.
    private lateinit var pages: Pages<WalletDetail>
    private var pageNum = 1
    // The adapter is built over this same list instance, so it must be changed in place and never
    // reassigned.
    private var datas = mutableListOf<WalletDetail>()
    private val augursPresenter by lazy { AugursPresenter() }
    private lateinit var walletDetailAdapter: WalletDetailAdapter
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup
    private var isRefresh = false
    // Stays empty when no arguments were supplied, and the request is then sent with an empty
    // path.
    private var path = ""
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        if (args != null) {
            val title = args.getString("orderTitle")
            path = getOrderStatus(title)
        }
    }

    // Any title other than the first two maps to the same path as the third. For example, an
    // unrecognised title requests getWalletJnlByAll.
    private fun getOrderStatus(orderTitle: String): String {
        return when (orderTitle) {
            "收入" -> "getWalletIncomes"
            "提现" -> "getWalletExpenses"
            "全部" -> "getWalletJnlByAll"
            else -> "getWalletJnlByAll"
        }
    }

    // The flag is written elsewhere. It is cleared after one refresh so that later resumes do not
    // reload again.
    override fun onResume() {
        super.onResume()
        if (Preferences.getBoolean("key_bill_refresh", false) == true) {
            refreshData()
            Preferences.saveBoolean("key_bill_refresh", false)
        }
    }

    override fun initViews(view: View) {
        // The presenter must be attached before the first request below; it is detached in
        // onDestroy.
        augursPresenter.attachView(this)
        walletDetailAdapter = WalletDetailAdapter(context!!, datas)
        rcv.apply {
            setNestedScrollingEnabled(false)
            layoutManager = LinearLayoutManager(activity)
            adapter = walletDetailAdapter
            addRefreshViewCreator(RefreshCreator {
                isRefresh = true
                refreshData()
            })
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            addLoadViewCreator(loadView)
            // Inflated against rcv for its layout params but not attached, so it is added only
            // when a result comes back empty.
            emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty, rcv, false) as ViewGroup
        }
        refreshData()
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        super.onDestroy()
    }

    // Setting isRefresh here as well makes the first load and onResume reloads replace the list
    // rather than append to it.
    private fun refreshData() {
        isRefresh = true
        pageNum = 1
        augursPresenter.getWalletDetail(path, pageNum)
    }

    private fun loadData() {
        // pages is set only by the first list result; until then the load indicator is just
        // closed.
        if (!::pages.isInitialized) {
            rcv.onLoadComplete("", 0)
            return
        }
        if (!pages.isLastPage) {
            // The pre-increment advances pageNum before the request, so after page 1 this asks for
            // page 2.
            augursPresenter.getWalletDetail(path, ++pageNum)
        } else {
            context!!.toast("没有更多数据")
            rcv.onLoadComplete("", 500)
        }
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10418 -> {
                // Only result type 10418 is handled. Its payload is cast without a check to a page
                // of WalletDetail.
                pages = data as Pages<WalletDetail>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()


                    datas.addAll(pages.list)
                }
                // Checked after the merge, so a refresh that returns no rows shows the empty
                // layout.
                if (datas.isEmpty()) {
                    rcv.addEmptyDataView(emptyView)

                }
                walletDetailAdapter.notifyDataSetChanged()
                // Closes the indicator that matches the action which started this request.
                if (isRefresh) {
                    rcv.onRefreshComplete("", 0)
                } else {
                    rcv.onLoadComplete("", 0)
                }
            }
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun getLayoutRes(): Int = R.layout.load_refresh_view_layout

    override fun onStateChange(state: State) {

    }

}
