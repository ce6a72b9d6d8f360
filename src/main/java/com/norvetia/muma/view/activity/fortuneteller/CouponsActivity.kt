/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more. When opened with
 * needBack, it also lets the user pick one coupon and hands it back to the caller. The companion
 * starters put needBack, bonusId and billAmount into the intent, parseIntent reads them back, and
 * initViews wires the adapter and loaders before it fires the first refresh. Each request passes
 * pageNum to AugursPresenter.getCoupons, and the reply reaches success, where isRefresh decides
 * whether that page replaces or extends datas. A chosen coupon leaves as the bonusId and
 * bonusAmount extras, either on a tap or on back.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.app.Activity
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
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.CouponBean
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.adapter.CouponsAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import kotlinx.android.synthetic.main.activity_coupons.*

class CouponsActivity : BaseActivity(), AugursContract.View {

    companion object {
        /**
         * needBack defaults to false, so a plain launch only lets the user browse, and clicking a
         * usable coupon opens MainActivity instead of returning it.
         */
        fun start(context: Context, needBack: Boolean = false, bonusId: String = "", billAmount: String = "0") {
            val intent = Intent(context, CouponsActivity::class.java)
            intent.putExtra("needBack", needBack)
            intent.putExtra("bonusId", bonusId)
            intent.putExtra("billAmount", billAmount)
            context.startActivity(intent)
        }

        /**
         * Always sets needBack to true so that a selection produces result extras for the caller's
         * requestCode.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int, bonusId: String = "", billAmount: String = "0") {
            val intent = Intent(activity, CouponsActivity::class.java)
            intent.putExtra("needBack", true)
            intent.putExtra("bonusId", bonusId)
            intent.putExtra("billAmount", billAmount)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private var needBack: Boolean = false
    // Id of the currently selected coupon as a string, compared with each coupon's id in success;
    // it is reset to an empty string on deselect.
    private var bonusId: String = ""
    // Whole-number amount of the preselected coupon, returned on back.
    private var bonusAmount: String = ""
    private var billAmount: String = "0"
    private val augursPresenter by lazy { AugursPresenter() }
    private lateinit var pages: Pages<CouponBean>
    private lateinit var couponsAdapter: CouponsAdapter
    // The adapter shares this list, so it is changed in place and never reassigned.
    private var datas: MutableList<CouponBean> = mutableListOf()
    private var pageNum = 1
    // Set before each request and read in success to pick replace or append.
    private var isRefresh = false
    private lateinit var loadView: CommonTextLoadView
    private lateinit var emptyView: ViewGroup

    override fun parseIntent() {
        super.parseIntent()
        needBack = intent.getBooleanExtra("needBack", false)
        bonusId = intent.getStringExtra("bonusId")
        billAmount = intent.getStringExtra("billAmount")
    }

    override fun success(type: Int, data: Any) {
        // Only response type 10420 is handled; any other type is ignored.
        if (type == 10420) {
            pages = data as Pages<CouponBean>
            if (bonusId.isNotEmpty() && pages.list.isNotEmpty()) {
                for (couponBean in pages.list) {
                    if (couponBean.id.toString() == bonusId) {
                        couponBean.selected = true
                        // Drops the fraction, for example realAmount "12.9" becomes 12.9f, then
                        // 12, then "12".
                        bonusAmount = couponBean.realAmount.toFloat().toInt().toString()
                    }
                }
            }
            // A refresh clears the list first, so page 1 replaces the old rows, while load-more
            // appends.
            if (!isRefresh) {
                datas.addAll(pages.list)
            } else {
                datas.clear()
                datas.addAll(pages.list)
            }
            if (datas.isEmpty()) {
                rcv.addEmptyDataView(emptyView)
            }
            couponsAdapter.notifyDataSetChanged()
            // Ends whichever indicator started this request.
            if (isRefresh) {
                rcv.onRefreshComplete("", 0L)
            } else {
                rcv.onLoadComplete("", 0L)
            }
        }
    }

    override fun error(type: Int, data: Any) {

    }

    override fun onStateChange(state: State) {

    }

    override fun onBackPressed() {
        // Returns the current bonusId and bonusAmount even if the selection did not change, and
        // returns an empty bonusId after a deselect.
        if (needBack) {
            val intent = Intent()
            intent.putExtra("bonusId", bonusId)
            intent.putExtra("bonusAmount", bonusAmount)
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupons
    }

    override fun initViews() {
        augursPresenter.attachView(this)

        ctb.setTitle("我的优惠券", 16f)
        ctb.setTitleTextColor(resources.getColor(R.color.black))
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            onBackPressed()
        }
        couponsAdapter = CouponsAdapter(this, datas, needBack, billAmount) {
            // The callback gets a position, and only coupons with bonusStatus 1 react.
            if (datas[it].bonusStatus == 1) {
                if (needBack) {
                    // Tapping the selected coupon clears it and keeps the screen open.
                    if (datas[it].selected) {
                        datas[it].selected = false
                        couponsAdapter.notifyDataSetChanged()
                        bonusId = ""
                    } else {
                        // Type 1 returns at once. Type 2 needs billAmount of at least totalAmount:
                        // with a bill of "100" and a total of "80" it returns, but with a bill of
                        // "50" it shows a toast naming 80. Other types do nothing.
                        when (datas[it].bonusType) {
                            1 -> {
                                val intent = Intent()
                                intent.putExtra("bonusId", datas[it].id.toString())
                                intent.putExtra("bonusAmount", datas[it].realAmount.toFloat().toInt().toString())
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                            2 -> {
                                if (billAmount.toBigDecimal() >= datas[it].totalAmount.toBigDecimal()) {
                                    val intent = Intent()
                                    intent.putExtra("bonusId", datas[it].id.toString())
                                    intent.putExtra("bonusAmount", datas[it].realAmount.toFloat().toInt().toString())
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                } else {
                                    toast("此优惠券需满" + datas[it].totalAmount.toBigDecimal().toPlainString() + "可用")
                                }
                            }
                        }
                    }

                } else {
                    MainActivity.start(this, 1)
                }
            }
        }
        rcv.isNestedScrollingEnabled = false
        rcv.layoutManager = LinearLayoutManager(rcv.context)
        rcv.adapter = couponsAdapter
        rcv.addRefreshViewCreator(RefreshCreator { refreshData() })
        loadView = object : CommonTextLoadView() {
            override fun doLoading() {
                // Clears isRefresh so that success appends the next page.
                isRefresh = false
                loadData()
            }
        }
        rcv.addLoadViewCreator(loadView)
        // Inflated against rcv without being attached; success adds it only when the list is
        // empty.
        emptyView = LayoutInflater.from(rcv.context).inflate(R.layout.layout_empty, rcv, false) as ViewGroup
        refreshData()
    }

    private fun refreshData() {
        isRefresh = true
        // A refresh always restarts from page 1.
        pageNum = 1
        augursPresenter.getCoupons(pageNum)
    }

    private fun loadData() {
        // Load-more does nothing until a first page has arrived. On the last page it shows a toast
        // and completes the loader with 500L instead of requesting more.
        if (this::pages.isInitialized) {
            if (!pages.isLastPage) {
                pageNum++
                augursPresenter.getCoupons(pageNum)
            } else {
                toast("没有更多数据")
                rcv.onLoadComplete("", 500L)
            }
        }
    }

    override fun onDestroy() {
        // Detaches the view that initViews attached.
        augursPresenter.detachView()
        super.onDestroy()
    }
}
