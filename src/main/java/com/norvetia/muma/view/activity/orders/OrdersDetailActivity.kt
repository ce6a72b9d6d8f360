/*
 * Shows one order's details, loaded by order id through AugursPresenter, and turns its status code
 * into a state label, a hint line and two action buttons. What those buttons do depends on whether
 * "key_user_role" is stored. Presenter results come back through success and error, keyed by a
 * numeric request type. Most actions end by reloading the details and raising "key_bill_refresh",
 * which onResume checks to reload again. For unpaid and waiting orders, a main-looper handler
 * rewrites the hint once a second from timerDown. Payment runs through the channel panel, then
 * createPayOrder, then the 10422 result, then a permission check, then payV2 on a worker thread,
 * then mHandler back on the main thread.
 */
package com.norvetia.muma.view.activity.orders

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.View

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.alipay.sdk.app.PayTask
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.alipay.PayResult
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.logout
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.OrderDetailBean
import com.norvetia.muma.mvp.model.PayOrderWrapper
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.UpdateUserProfileActivity
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentAboutTellerActivity
import com.norvetia.muma.view.activity.fortuneteller.CommentSubmitActivity
import com.norvetia.muma.view.activity.fortuneteller.ComplaintActivity

import kotlinx.android.synthetic.main.activity_bill_detail_manager.*

class OrdersDetailActivity : BaseActivity(), AugursContract.View {
    companion object {
        /**
         * Passes the order id as the "orderId" extra, which parseIntent reads back; a missing
         * extra becomes 0.
         */
        fun start(context: Context, orderId: Int) {
            val intent = Intent(context, OrdersDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    // Reassigned each time the left button builds a confirmation dialog; the 10407 result
    // dismisses whichever one was built last.
    private lateinit var tipDialog: AlertDialog
    private var orderId: Int = 0
    // Stays -1 until the first detail result arrives, so before then the click handlers and
    // getDownTime match no branch.
    private var orderStatus = -1
    // Remaining time in milliseconds, copied from noPayTTL or refundTTL and reduced by 1000 on
    // each tick.
    private var timerDown = -1L
    // Chat peer id made of "muma_" plus the other party's id; only the 10406 result sets it, so
    // startChat relies on details having loaded.
    private lateinit var com_username: String
    private lateinit var com_usernickname: String
    // Created on first use; initViews attaches this activity as its view before the first request.
    private val augursPresenter by lazy { AugursPresenter() }

    // Dispatches on the presenter's request type: 10406 renders an order, and the other handled
    // types follow up on actions by reloading.
    override fun success(type: Int, data: Any) {
        when (type) {
            10406 -> {//订单详情
                val bean = data as OrderDetailBean
                datas = bean
                // A stored role (any value other than -1) means the viewer sees the customer's
                // side (userId, userName); otherwise they see the augur's. For example, with a
                // role stored and userId 42, the chat peer is "muma_42".
                if (Preferences.getInt("key_user_role", -1) != -1) {
                    com_username = "muma_" + bean.userId
                    com_usernickname = bean.userName.toString()
                } else {
                    com_username = "muma_" + bean.augurId
                    com_usernickname = bean.augurName.toString()
                }
                if (Preferences.getInt("key_user_role", -1) != -1) {
                    item_image.displayFromInternet(bean.userFace.toString())
                    item_name.text = "${bean.userName} "
                } else {
                    item_image.displayFromInternet(bean.augurUrl.toString())
                    item_name.text = "${bean.augurName} "
                }
                item_name_sub.text = "${bean.orderName} "
                item_fee.text = "¥ ${bean.totalAmount} / ${bean.unit}"
                // A null discount is shown as "¥ 0" rather than the text "null".
                item_fee_reduce.text = if (bean.disAmount == null) "¥ 0" else "¥ ${bean.disAmount}"
                item_fee_real.text = "¥ ${bean.payMent}"
                tv_bill_num.text = "订单编号： ${bean.orderNo}"
                tv_bill_time_create.text = "下单时间： ${bean.createTime}"
                tv_bill_time_pay.text = "支付时间： ${bean.payTime}"
                tv_bill_time_cancel.text = "取消时间： ${bean.cancelTime}"

                orderStatus = bean.orderStatus
                // Hidden on every render because views keep their state across reloads; only
                // status 4 with a non-empty refundTime shows it again.
                tv_bill_refund.gone()
                when (bean.orderStatus) {
                    0 -> {//待付款
                        tv_bill_state.text = "待付款"
                        btn_fun_left.text = "取消订单"
                        btn_fun_right.text = "立即支付"
                        // With a role stored, both buttons are hidden here, so only the other side
                        // can cancel or pay.
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_left.gone()
                            btn_fun_right.gone()
                        }
                        tv_bill_time_pay.gone()
                        timerDown = bean.noPayTTL
                        // Renders the first countdown text at once, and each call schedules the
                        // next tick one second later.
                        getDownTime()
                    }
                    1 -> {//待接单
                        tv_bill_state.text = "待咨询"
                        btn_fun_left.gone()
                        timerDown = bean.refundTTL
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_right.text = "立即接单"
                        } else {
                            btn_fun_right.text = "联系Ta"
                        }
                        getDownTime()
                    }
                    2 -> {//咨询中
                        tv_bill_state.text = "咨询中"
                        // Made visible again because an earlier render of the same views may have
                        // hidden them, as status 1 does with the left button.
                        btn_fun_left.visible()
                        btn_fun_right.visible()
                        btn_fun_right.text = "继续沟通"
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_left.text = "结束沟通"
                        } else {
                            btn_fun_left.text = "投诉建议"
                        }
                        tv_bill_state_tip.gone()
                    }
                    3 -> {//待评价
                        tv_bill_state.text = "待评价"
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_left.gone()
                            btn_fun_right.gone()
                        } else {
                            btn_fun_left.text = "投诉建议"
                            btn_fun_right.text = "立即评价"
                        }
                        tv_bill_state_tip.gone()
                    }
                    4 -> {//已退款
                        tv_bill_state.text = "已退款"
                        btn_fun_left.gone()
                        btn_fun_right.gone()
                        tv_bill_state_tip.gone()
                        if (bean.refundTime.isNotEmpty()) {
                            tv_bill_refund.visible()
                            tv_bill_refund.text = "退款时间： ${bean.refundTime}"
                        }
                    }
                    5 -> {//已评价
                        tv_bill_state.text = "已经评价"
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_left.gone()
                            btn_fun_right.text = "查看评价"
                        } else {
                            btn_fun_left.text = "投诉建议"
                            btn_fun_right.gone()
                        }
                        tv_bill_state_tip.gone()
                    }
                    6 -> {//已取消
                        tv_bill_state.text = "已取消"
                        btn_fun_left.gone()
                        btn_fun_right.gone()
                        tv_bill_time_pay.gone()
                        tv_bill_time_cancel.visible()
                        tv_bill_state_tip.gone()
                    }
                    7 -> {
                        tv_bill_state.text = "退款失败"
                        btn_fun_left.gone()
                        btn_fun_right.gone()
                        tv_bill_state_tip.gone()

                    }
                    8 -> {//投诉
                        tv_bill_state.text = "投诉处理中"
                        btn_fun_left.gone()
                        btn_fun_right.gone()
                        tv_bill_state_tip.gone()

                    }
                    9 -> {
                        tv_bill_state.text = "已完成"
                        if (Preferences.getInt("key_user_role", -1) != -1) {
                            btn_fun_left.gone()
                            btn_fun_right.text = "查看评价"
                        } else {
                            btn_fun_left.text = "投诉建议"
                            btn_fun_right.gone()
                        }
                        tv_bill_state_tip.gone()
                    }
                    else -> {

                    }
                }
            }
            // Closes the pending confirmation dialog, reloads the order and raises the refresh
            // flag.
            10407 -> {//关闭提示框并刷新订单
                tipDialog.dismiss()
                augursPresenter.getBillDetail(orderId)
                Preferences.saveBoolean("key_bill_refresh", true)
            }
            10409 -> {
                augursPresenter.getBillDetail(orderId)
                Preferences.saveBoolean("key_bill_refresh", true)
            }
            // The pay string is kept in a field so onRequestPermissionsResult can still pay after
            // the permission prompt returns.
            10422 -> {//支付订单信息
                val result = data as PayOrderWrapper.PayOrderResult
                orderPayInfo = result.orderPayInfo
                requestPermission(result.orderPayInfo)
            }
            // Opens the chat with the default-message flag set, then reloads the order.
            10411 -> {
                startChat(true)
                augursPresenter.getBillDetail(orderId)
                Preferences.saveBoolean("key_bill_refresh", true)
            }
        }
    }

    // Drops leading zero units and does not pad with zeros. For example, (0, 5, 7) gives " 5 : 7",
    // (1, 0, 3) gives "1 : 0 : 3" and (0, 0, 9) gives "9".
    private fun formatTime(hours: Long, minutes: Long, seconds: Long): String {
        return if (hours > 0) "${hours} : ${minutes} : ${seconds}"
        else if (minutes > 0) " ${minutes} : ${seconds}" else "${seconds}"
    }

    // Splits timerDown into hours, minutes and seconds by subtracting the larger units first. For
    // example, 3,725,000 ms gives hours 1, then 125,000 ms is left, giving minutes 2, then 5,000
    // ms is left, giving seconds 5. Only statuses 0 and 1 write a hint.
    private fun getDownTime() {
        val hours = timerDown / 1000 / 60 / 60
        val minutes = (timerDown - hours * 60 * 60 * 1000) / 1000 / 60
        val seconds = (timerDown - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000
        when (orderStatus) {
            0 -> {
                tv_bill_state_tip.text = "请在15分钟内完成付款，剩${formatTime(hours, minutes, seconds)}自动取消"
            }
            1 -> {
                if (Preferences.getInt("key_user_role", -1) != -1) {
                    tv_bill_state_tip.text = "尽快去解答疑惑吧，剩${formatTime(hours, minutes, seconds)}将自动流失"
                } else {
                    tv_bill_state_tip.text = "等待与咨询师沟通，剩${formatTime(hours, minutes, seconds)}自动退款"
                }
            }
            else -> {
            }
        }
        timerDown -= 1000
        // Removing pending ticks first keeps a reload that calls this again from starting a
        // second, parallel once-a-second chain.
        handler!!.removeMessages(0)
        // The tick is posted even when time has run out, but the handler calls back here only
        // while timerDown is above zero, so the loop stops then.
        handler!!.sendEmptyMessageDelayed(0, 1000)
    }

    // Type 10423 is handled like a success and reloads the order; every other error type shows
    // data as a toast.
    override fun error(type: Int, data: Any) {
        if (type == 10423) {
            augursPresenter.getBillDetail(orderId)
            Preferences.saveBoolean("key_bill_refresh", true)
        } else {
            toast(data.toString())
        }
    }

    override fun onStateChange(state: State) {
    }

    override fun parseIntent() {
        super.parseIntent()
        orderId = intent.getIntExtra("orderId", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_detail_manager
    }

    // Attaches the view first so the result of getBillDetail reaches success, then sets up the
    // title bar with a back icon and wires the clicks.
    override fun initViews() {
        augursPresenter.attachView(this)
        ctb.setTitle("订单管理", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }
        augursPresenter.getBillDetail(orderId)
        addClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only while key_bill_refresh is true; the success and payment paths set it.
        if (Preferences.getBoolean("key_bill_refresh", false) == true) {
            augursPresenter.getBillDetail(orderId)
        }
    }

    // Main-looper ticker that drives the countdown; it is nullable so onDestroy can drop it after
    // clearing its queue.
    private var handler: Handler? = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            // A tick with no time left does nothing, which ends the countdown chain.
            if (timerDown > 0) {
                getDownTime()
            }
            return false
        }
    })
    private lateinit var datas: OrderDetailBean
    // Needs logged-in chat user info. If it is missing, offers to log out via logout(). If the
    // nickname or avatar is empty, offers the profile screen. Otherwise it creates a single
    // conversation with com_username and opens ChattingActivity. Only the 10411 result passes true
    // for showDefaultMsg.
    private fun startChat(showDefaultMsg: Boolean = false) {

        val myInfo = JMessageClient.getMyInfo()
        if (myInfo == null) {
            AlertDialog.Builder(this)
                .setMessage("获取用户信息异常，是否重新登录？")
                .setPositiveButton("重新登录") { _, _ ->
                    logout()
                }
                .setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        } else {
            if (myInfo.nickname == null || myInfo.nickname.isEmpty() || myInfo.avatar == null || myInfo.avatar.isEmpty()) {
                AlertDialog.Builder(this)
                    .setMessage("个人信息不完整，是否去完善个人信息？")
                    .setPositiveButton("去完善") { _, _ ->
                        UpdateUserProfileActivity.start(this)
                    }
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            } else {
                Conversation.createSingleConversation(com_username)
                ChattingActivity.start(this, com_username, com_usernickname, showDefaultMsg)
            }
        }
    }

    // Last pay string received with the 10422 result, reused after the permission request.
    private var orderPayInfo = ""
    private fun addClickEvent() {
        btn_fun_left.setOnClickListener {
            // Each branch follows orderStatus as of the last render; statuses with no branch leave
            // the click doing nothing.
            when (orderStatus) {
                0 -> {//待付款
                    if (orderId != -1) {
                        // The order is cancelled only after the user confirms.
                        tipDialog = AlertDialog.Builder(this)
                            .setMessage("确定要取消该订单吗？")
                            .setPositiveButton("确定") { _, _ ->
                                augursPresenter.cancelOrder(orderId)
                            }
                            .setNegativeButton("再想想") { _, _ ->
                                tipDialog.dismiss()
                            }.create()
                        tipDialog.show()

                    }
                }
                2 -> {//咨询中
                    if (Preferences.getInt("key_user_role", -1) != -1) {
                        // With a role stored, ongoing consultation can be ended after
                        // confirmation; without one, the same button opens a complaint about this
                        // order and its augur.
                        tipDialog = AlertDialog.Builder(this)
                            .setMessage("确定要结束沟通吗？")
                            .setPositiveButton("确定") { _, _ ->
                                augursPresenter.finishCommunication(orderId)
                            }
                            .setNegativeButton("再想想") { _, _ ->
                                tipDialog.dismiss()
                            }
                            .create()
                        tipDialog.show()
                    } else {
                        ComplaintActivity.start(this, datas.id.toString(), datas.augurId.toString())
                    }
                }
                3 -> {
                    ComplaintActivity.start(this, datas.id.toString(), datas.augurId.toString())
                }
                // Statuses 5 and 9 both lead to a complaint, matching the label set for them in
                // success.
                5, 9 -> {
                    ComplaintActivity.start(this, datas.id.toString(), datas.augurId.toString())
                }
            }
        }
        btn_fun_right.setOnClickListener {
            when (orderStatus) {
                0 -> {//待付款
                    // A positive amount opens the channel panel. A zero amount calls
                    // createPayOrder directly with "0" and true, without picking a channel.
                    if (datas.payMent.toFloat() > 0)
                        layout_pay_channel.visible()
                    else
                        augursPresenter.createPayOrder(datas.id, "0", true)
                }
                1 -> {//待接单
                    // With a role stored, the button accepts the order through billReceive;
                    // otherwise it opens the chat.
                    if (Preferences.getInt("key_user_role", -1) != -1) {
                        augursPresenter.billReceive(orderId)
                    } else {
                        startChat()
                    }
                }
                2 -> {//咨询中
                    startChat()
                }
                3 -> {//待评价
                    CommentSubmitActivity.start(this, datas.id.toString(), datas.augurId, datas.orderName.toString())
                }
                5, 9 -> {//查看评价
                    CommentAboutTellerActivity.start(this, datas.id, false, true, true)
                }
            }
        }

        // Choosing this channel only marks its icon as selected; changeStatus starts a payment for
        // case 2 alone.
        btn_pay_wx.setOnClickListener {
            changeStatus(1)
        }
        btn_pay_zfb.setOnClickListener {
            changeStatus(2)
        }
        btn_pay_cancel.setOnClickListener {
            changeStatus(0)
        }
        // A tap on the panel background closes it the same way as the cancel button.
        layout_pay_channel.setOnClickListener {
            changeStatus(0)
        }
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        // Clears queued countdown ticks before dropping the handler, so no tick runs against a
        // destroyed screen.
        handler!!.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }

    // Case 0 hides the panel and resets both icons to unselected. Cases 1 and 2 mark the chosen
    // channel with the right-hand drawable. Case 2 also requests a pay order, but only when some
    // app can open the alipays scheme.
    private fun changeStatus(status: Int) {
        when (status) {
            0 -> {//取消
                layout_pay_channel.gone()
                btn_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_zfb,
                    0,
                    R.mipmap.icon_pay_unselected,
                    0
                )
                btn_pay_wx.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_wx,
                    0,
                    R.mipmap.icon_pay_unselected,
                    0
                )
            }
            1 -> {//微信
                btn_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_zfb,
                    0,
                    R.mipmap.icon_pay_unselected,
                    0
                )
                btn_pay_wx.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_wx,
                    0,
                    R.mipmap.icon_pay_selected,
                    0
                )
            }
            2 -> {//支付宝
                btn_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_zfb,
                    0,
                    R.mipmap.icon_pay_selected,
                    0
                )
                btn_pay_wx.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.icon_pay_wx,
                    0,
                    R.mipmap.icon_pay_unselected,
                    0
                )

                if (checkAlipayInstalled()) {
                    augursPresenter.createPayOrder(datas.id)
                } else {
                    toast("请先安装支付宝客户端")
                }
            }
        }
    }

    override fun onBackPressed() {
        // While the channel panel is open, back closes it instead of leaving the screen.
        if (layout_pay_channel.visibility == View.VISIBLE) {
            changeStatus(0)
        } else {
            super.onBackPressed()
        }
    }

    // Tag that mHandler uses to recognise messages carrying a payment result.
    private val SDK_PAY_FLAG = 1

    @SuppressLint("HandlerLeak")
    private val mHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == SDK_PAY_FLAG) {
                @Suppress("UNCHECKED_CAST")
                val payResult = PayResult(msg.obj as Map<String, String>)
                val resultInfo = payResult.result

                val resultStatus = payResult.resultStatus
                Log.d("===payresult", "$resultInfo $resultStatus")
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    augursPresenter.getBillDetail(orderId)
                    Preferences.saveBoolean("key_bill_refresh", true)
                } else {
                    toast("支付失败")
                }
            }
            return false
        }
    })

    // Matched in onRequestPermissionsResult to pick out this screen's payment permission request.
    private val PERMISSIONS_REQUEST_CODE = 1002


    /**
     * 检查支付所需权限，已授权则直接调起支付宝支付
     */
    private fun requestPermission(orderPayInfo: String) {
        // Pays at once only when both permissions are already granted; otherwise it asks for both
        // and payment continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            payV2(orderPayInfo)
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSIONS_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result array, which Android gives when the request is interrupted, is
            // treated like a refusal.
            if (grantResults.isEmpty()) {
                toast(getString(R.string.permission_rejected))
                return
            }
            for (ret in grantResults) {
                if (ret == PackageManager.PERMISSION_DENIED) {
                    toast(getString(R.string.permission_rejected))
                    return
                }
            }
            // Uses the stored field, since the pay string passed to requestPermission is not
            // available in this callback.
            payV2(orderPayInfo)
        }
    }

    /**
     * 支付宝支付
     */
    private fun payV2(orderPayInfo: String) {
        // PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread and posts
        // its result map to mHandler.
        val runnable = object : Runnable {
            override fun run() {
                val alipay = PayTask(this@OrdersDetailActivity)
                val result = alipay.payV2(orderPayInfo, true)

                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }
        }
        val payThread = Thread(runnable)
        payThread.start()
    }

    private fun checkAlipayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // resolveActivity returns null when no installed activity handles the alipays URI, so this
        // returns true only when one does.
        val componentName = intent.resolveActivity(packageManager)
        return !(componentName == null)
    }
}
