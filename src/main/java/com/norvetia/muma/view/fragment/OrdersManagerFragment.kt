/*
 * Shows one page-by-page list of orders, filtered by a status code taken from the fragment's
 * arguments, and starts the action that fits each order's status. List requests go to
 * AugursPresenter, and their results come back through success or error, keyed by an integer type.
 * Paying by Alipay runs in order: a channel is picked in the pay panel, the presenter creates a
 * pay order, the phone-state and storage permissions are checked, and PayTask runs on a worker
 * thread. The outcome comes back through mHandler on the main thread. Chat actions store the
 * peer's name fields first and then open ChattingActivity through startChat.
 */
package com.norvetia.muma.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.alipay.sdk.app.PayTask
import com.telradex.base.reduce.State
import com.telradex.view.widget.refreshOrLoadCreator.RefreshCreator
import com.norvetia.muma.R
import com.norvetia.muma.alipay.PayResult
import com.norvetia.muma.base.BaseFragment
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.logout
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.OrderListBean
import com.norvetia.muma.mvp.model.Pages
import com.norvetia.muma.mvp.model.PayOrderWrapper
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.UpdateUserProfileActivity
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentAboutTellerActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentSubmitActivity
import com.norvetia.muma.view.activity.orders.OrdersDetailActivity
import com.norvetia.muma.view.adapter.OrdersAdapter
import com.norvetia.muma.view.widget.refreshOrLoadCreator.CommonTextLoadView
import com.norvetia.uilibrary.recycleView.refreshLoad.LoadRefreshRecyclerView

class OrdersManagerFragment : BaseFragment(), AugursContract.View {

    /**
     * Keeps the last pay string from the presenter, so payment can resume in
     * onRequestPermissionsResult once the user has answered the permission request.
     */
    private var orderPayInfo = ""
    /**
     * Pages are counted from 1. refreshData resets this to 1, and loadData raises it by one for
     * each further page.
     */
    private var pageNum = 1
    private lateinit var ordersAdapter: OrdersAdapter
    /**
     * Holds the last page that came back. loadData reads isLastPage from it and does nothing until
     * it has been set.
     */
    private lateinit var pages: Pages<OrderListBean>
    /**
     * The same list object is given to OrdersAdapter, so changing it in place and then calling
     * notifyDataSetChanged updates the rows.
     */
    internal var datas: MutableList<OrderListBean> = mutableListOf()
    private lateinit var emptyView: ViewGroup
    private lateinit var loadView: CommonTextLoadView
    /**
     * Set true by refreshData and false by doLoading. success reads it to decide whether to
     * replace or append rows, and which completion call to make.
     */
    private var isRefresh: Boolean = false
    internal val augursPresenter by lazy { AugursPresenter() }
    /**
     * Comes from getOrderStatus when arguments are set. -1 asks for every status.
     */
    private var orderStatus: Int = -1
    private lateinit var com_username: String
    private lateinit var com_usernickname: String
    /**
     * Set when a paid order's action is clicked, and read later by changeStatus(2) to create the
     * Alipay order.
     */
    private var orderId = 0
    private val SDK_PAY_FLAG = 1
    private val PERMISSIONS_REQUEST_CODE = 1002


    @SuppressLint("HandlerLeak")
    private val mHandler = Handler(Looper.getMainLooper(), Handler.Callback {
        if (it.what == SDK_PAY_FLAG) {
            val map = it.obj as Map<String, String>

            val payResult = PayResult(map)
            val resultInfo = payResult.result
            val resultStatus = payResult.resultStatus
            Log.d("===payresult", "$resultInfo $resultStatus")

            // Only a resultStatus of "9000" counts as success here. It reloads the list, hides the
            // pay panel and sets key_bill_refresh to false. Any other status only shows a toast.
            if (TextUtils.equals(resultStatus, "9000")) {
                refreshData()
                view?.findViewById<RelativeLayout>(R.id.layout_pay_channel)?.gone()
                Preferences.saveBoolean("key_bill_refresh", false)
            } else {
                activity?.toast("支付失败")
            }
        }
        false
    })
    /**
     * Assigned again for each confirm dialog, so dismissing it in success for type 10407 closes
     * the dialog shown last.
     */
    lateinit var tipDialog: android.support.v7.app.AlertDialog


    override fun getLayoutRes(): Int = R.layout.fragment_order_manager

    override fun initViews(view: View) {

        augursPresenter.attachView(this)

        // Captured once here for the adapter. The click lambdas below look up this.context again
        // each time they run.
        val context = this.context!!
        val onItemClick = { index: Int ->
            OrdersDetailActivity.start(this.context!!, datas[index].id)
        }
        // For status 0 it asks to confirm cancelling the order, and for status 2 it asks to
        // confirm ending the talk. Other statuses do nothing.
        val onCancelOrFinish = { index: Int ->
            when (datas[index].orderStatus) {
                0 -> {
                    tipDialog = AlertDialog.Builder(this.context!!)
                        .setMessage("确定要取消该订单吗？")
                        .setPositiveButton("确定") { _, _ ->
                            augursPresenter.cancelOrder(datas[index].id)
                        }
                        .setNegativeButton("再想想") { _, _ ->
                            tipDialog.dismiss()
                        }.create()
                    tipDialog.show()
                }
                2 -> {
                    tipDialog = AlertDialog.Builder(this.context!!)
                        .setMessage("确定要结束沟通吗？")
                        .setPositiveButton("确定") { _, _ ->
                            augursPresenter.finishCommunication(datas[index].id)
                        }
                        .setNegativeButton("再想想") { _, _ ->
                            tipDialog.dismiss()
                        }.create()
                    tipDialog.show()
                }
                else -> {
                }
            }

        }
        val onActionClick = { index: Int ->
            when (datas[index].orderStatus) {
                0 -> {
                    // payMent is parsed as a float. For example, "0.00" gives 0, so the order goes
                    // straight to createPayOrder without a channel. "12.5" opens the pay panel and
                    // stores orderId for changeStatus.
                    if (datas[index].payMent.toFloat() > 0) {
                        orderId = datas[index].id
                        this.view!!.findViewById<RelativeLayout>(R.id.layout_pay_channel).visible()
                    } else {
                        augursPresenter.createPayOrder(datas[index].id, "0", true)
                    }
                }
                1 -> {

                    //判断角色

                    val role = Preferences.getInt("key_user_role", -1)
                    // A stored role other than -1 takes the branch that uses the order's userId as
                    // the chat peer. Otherwise the peer is built from augurId.
                    if (role != -1) {

                        // No chat is opened in this branch. When success gets type 10411, it calls
                        // startChat(true) using the names stored here.
                        augursPresenter.billReceive(datas[index].id)
                        com_username = "muma_" + datas[index].userId
                        com_usernickname = datas[index].userName.toString()

                    } else {

                        //进入聊天室
                        com_username = "muma_" + datas[index].augurId
                        com_usernickname = datas[index].augurName
                        startChat()
                    }
                }
                2 -> {
                    val role = Preferences.getInt("key_user_role", -1)
                    if (role != -1) {
                        com_username = "muma_" + datas[index].userId
                        com_usernickname = datas[index].userName.toString()
                        startChat()
                    } else {
                        com_username = "muma_" + datas[index].augurId
                        com_usernickname = datas[index].augurName.toString()
                        startChat()
                    }
                }
                3 -> {
                    CommentSubmitActivity.start(this.context!!, datas[index].id.toString(), datas[index].augurId, datas[index].orderName)
                }
                5 -> {
                    CommentAboutTellerActivity.start(this.context!!, datas[index].id, fromBill = true, special = true)
                }
                else -> {
                }
            }
        }

        // Each callback gets an adapter position and reads datas at that index, so it depends on
        // datas matching what the adapter shows.
        ordersAdapter = OrdersAdapter(context, datas, onItemClick, onCancelOrFinish, onActionClick)
        this.view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).let {
            it.isNestedScrollingEnabled = false
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = ordersAdapter
            // Pull to refresh reloads from page 1 through refreshData.
            it.addRefreshViewCreator(RefreshCreator { refreshData() })
            // A load-more request clears isRefresh first, so success appends the rows instead of
            // replacing them.
            loadView = object : CommonTextLoadView() {
                override fun doLoading() {
                    isRefresh = false
                    loadData()
                }
            }
            it.addLoadViewCreator(loadView)
        }
        // Inflated with the list as parent but not attached. addEmptyDataView in success attaches
        // it when the list ends up empty.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty, this.view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv), false) as ViewGroup
        // Only the -1 status loads when the view is created. For other statuses the list stays
        // empty until refreshData is called.
        if (orderStatus == -1) {
            refreshData()
        }
        addClickEvent()

    }

    private fun addClickEvent() {
        view!!.findViewById<TextView>(R.id.btn_pay_wx).setOnClickListener { _ ->
            changeStatus(1)
        }
        view!!.findViewById<TextView>(R.id.btn_pay_zfb).setOnClickListener { _ ->
            changeStatus(2)
        }
        view!!.findViewById<TextView>(R.id.btn_pay_cancel).setOnClickListener { _ ->
            changeStatus(0)
        }
        view!!.findViewById<RelativeLayout>(R.id.layout_pay_channel).setOnClickListener { _ ->
            changeStatus(0)
        }
    }

    /**
     * Reads com_username and com_usernickname, so both must be assigned before each call. A null
     * JMessage user offers to log out. A missing nickname or avatar leads to the profile screen.
     * Only a complete profile opens the conversation.
     */
    private fun startChat(showDefaultMsg: Boolean = false) {
        val userInfo = JMessageClient.getMyInfo()
        if (userInfo == null) {
            AlertDialog.Builder(activity!!)
                .setMessage("获取用户信息异常，是否重新登录？")
                .setPositiveButton("重新登录") { _, _ ->
                    activity!!.logout()
                }
                .setNegativeButton("取消") { p0, _ ->
                    p0.dismiss()
                }.create().show()
        } else {
            if (userInfo.nickname.isNullOrEmpty() || userInfo.avatar.isNullOrEmpty()) {
                AlertDialog.Builder(context!!)
                    .setMessage("个人信息不完整，是否去完善个人信息？")
                    .setPositiveButton("去完善") { _, _ ->
                        UpdateUserProfileActivity.start(context as Activity)
                    }
                    .setNegativeButton("取消") { p0, _ ->
                        p0.dismiss()
                    }.create().show()
            } else {
                Conversation.createSingleConversation(com_username)
                ChattingActivity.start(context as Activity, com_username, com_usernickname, showDefaultMsg)
            }
        }
    }

    override fun onStateChange(state: State) {
    }

    /**
     * orderStatus is worked out here, before initViews reads it.
     */
    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)
        if (bundle != null) {
            val orderTitle = bundle.getString("orderTitle")
            orderStatus = getOrderStatus(orderTitle)
        }
    }

    /**
     * The titles map to 1, 2, 0, 3 and 5. The first title and any title not listed give -1.
     */
    private fun getOrderStatus(orderTitle: String): Int {
        when (orderTitle) {
            "全部" -> return -1
            "待咨询" -> return 1
            "咨询中" -> return 2
            "待付款" -> return 0
            "待评价" -> return 3
            "已评价" -> return 5
        }
        return -1
    }

    /**
     * The third argument is true only when orderStatus is -1. Which of the two list requests is
     * made depends on the stored role.
     */
    fun refreshData() {
        isRefresh = true
        pageNum = 1
        val role = Preferences.getInt("key_user_role", -1)
        if (role != -1) {
            augursPresenter.getBillListByAugur(pageNum, orderStatus, orderStatus == -1)
        } else {
            augursPresenter.getBillListByUser(pageNum, orderStatus, orderStatus == -1)
        }
    }

    private fun loadData() {
        if (::pages.isInitialized) {
            if (!pages.isLastPage) {
                // For example, pageNum 1 with isLastPage false becomes 2 before the request.
                pageNum++
                val role = Preferences.getInt("key_user_role", -1)
                if (role != -1) {
                    augursPresenter.getBillListByAugur(pageNum, orderStatus, orderStatus == -1)
                } else {
                    augursPresenter.getBillListByUser(pageNum, orderStatus, orderStatus == -1)
                }
            } else {
                context!!.toast("没有更多数据")
                // Ends the load-more indicator when there are no further pages.
                view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 500)
            }
        }
    }

    /**
     * 0 hides the pay panel and resets both channel icons to unselected. 1 and 2 mark one channel
     * as selected. Only 2 goes on to create a pay order, using orderId, after checking that an
     * Alipay client is installed.
     */
    private fun changeStatus(status: Int) {
        when (status) {
        //取消
            0 -> {
                view!!.findViewById<RelativeLayout>(R.id.layout_pay_channel).gone()
                view!!.findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_unselected, 0)
                view!!.findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_unselected, 0)

            }
        //微信
            1 -> {
                view!!.findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_selected, 0)
                view!!.findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_unselected, 0)
            }
        //支付宝
            2 -> {
                view!!.findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_selected, 0)
                view!!.findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_unselected, 0)
                if (checkAlipayInstalled()) {
                    augursPresenter.createPayOrder(orderId)
                } else {
                    activity!!.toast("请先安装支付宝客户端")
                }
            }
        }
    }

    /**
     * payV2 runs only when both permissions are granted. Otherwise the request's answer goes to
     * onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
     */
    private fun requestPermission(orderPayInfo: String) {
        if (ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context as Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            payV2(orderPayInfo)
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result, as when the request is interrupted, is treated the same as a
            // refusal.
            if (grantResults.isEmpty()) {
                activity!!.toast(getString(R.string.permission_rejected))
                return
            }
            // A single denied permission stops the payment. Only when every permission is granted
            // does payV2 run, with the stored orderPayInfo.
            grantResults.forEach {
                if (it == PackageManager.PERMISSION_DENIED) {
                    activity!!.toast(getString(R.string.permission_rejected))
                    return
                }
            }
            payV2(orderPayInfo)
        }
    }

    private fun payV2(orderPayInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(activity!!)
            // PayTask.payV2 blocks until the Alipay flow finishes, which is why it runs on its own
            // thread. Its result map is posted to mHandler tagged with SDK_PAY_FLAG.
            val result = alipay.payV2(orderPayInfo, true)
            val msg = Message().apply {
                what = SDK_PAY_FLAG
                obj = result
            }
            mHandler.sendMessage(msg)
        }
        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private fun checkAlipayInstalled(): Boolean {
        // Checks whether any installed activity handles this Alipay URI scheme. A null component
        // means none does.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(activity!!.packageManager)
        return  componentName != null
    }


    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter no longer calls back into this
        // fragment.
        augursPresenter.detachView()
        super.onDestroy()
    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10422 -> {
                // This result carries the pay string. It is stored in the field before the
                // permission check, because the check may end in onRequestPermissionsResult
                // instead of calling payV2 at once.
                val result = data as PayOrderWrapper.PayOrderResult
                orderPayInfo = result.orderPayInfo
                requestPermission(result.orderPayInfo)
            }
            10409 -> {
                refreshData()
            }
            10407 -> {
                // Closes the most recently shown confirm dialog before reloading the list.
                tipDialog.dismiss()
                refreshData()
            }
            10411 -> {
                startChat(true)
                refreshData()
            }
            10404,
            10405 -> {
                // A refresh replaces all rows and a load-more appends them. For example, a refresh
                // that returns 10 rows leaves 10, and the next page of 8 raises that to 18.
                pages = data as Pages<OrderListBean>
                if (!isRefresh) {
                    datas.addAll(pages.list)
                } else {
                    datas.clear()
                    datas.addAll(pages.list)
                }

                // The empty view is attached only when no rows are left after the merge.
                if (datas.isEmpty()) {
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).addEmptyDataView(emptyView)

                }

                ordersAdapter.notifyDataSetChanged()
                // Ends whichever indicator started the request, as set by isRefresh.
                if (isRefresh)
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onRefreshComplete("", 0)
                else
                    view!!.findViewById<LoadRefreshRecyclerView>(R.id.rcv).onLoadComplete("", 0)
            }
        }
    }

    override fun error(type: Int, data: Any) {
        when (type) {
            // This error type is handled like a successful payment in mHandler: the list reloads,
            // the pay panel hides and key_bill_refresh is set to false. Any other error type shows
            // data's string as a toast.
            10423 -> {
                refreshData()
                view!!.findViewById<RelativeLayout>(R.id.layout_pay_channel).gone()
                Preferences.saveBoolean("key_bill_refresh", false)
            }
            else -> activity!!.toast(data.toString())
        }
    }

}
