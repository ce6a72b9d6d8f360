/*
 * Shows an order for confirmation, lets the user apply a coupon, then creates the order and pays
 * it through the Alipay SDK. The text fields come from the extras written by start, and
 * parseIntent copies them into fields before initViews fills the views. The pay button calls the
 * presenter's createOrder, and the presenter reports back through success and error, keyed by
 * integer codes. An order reply either opens the payment channel sheet or goes straight to a pay
 * order. The pay-order reply carries the order string, which passes a permission check before
 * payV2 runs it on a worker thread and mHandler turns the SDK result into the success screen or a
 * failure toast.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.alipay.PayResult
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.OrderWrapper
import com.norvetia.muma.mvp.model.PayOrderWrapper
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.uilibrary.toolbar.CommonToolBar

import java.math.BigDecimal

class BillConfirmActivity : BaseActivity(), AugursContract.View {
    private var augurId = 0
    private lateinit var loadDialog: LoadDialog
    /**
     * Copied from the order reply; only the value 1 leads to the channel sheet instead of an
     * immediate pay order.
     */
    private var payFlag = 0
    /**
     * Order id from the create-order reply; stays 0 until that reply arrives, and the Alipay
     * button's createPayOrder sends whatever value is here.
     */
    private var payId = 0
    private var targetId = 0
    private val augursPresenter: AugursPresenter by lazy { AugursPresenter() }

    private var augurTypeStr = ""
    private var description = ""
    private var price = ""
    private var nickName = ""
    /**
     * Kept in a field because onRequestPermissionsResult has no other way to reach the order
     * string once the permission dialog returns.
     */
    private var orderPayInfo: String = ""
    /**
     * Empty until a coupon is picked; sent with createOrder and handed back to the coupon screen
     * so it can show the current choice.
     */
    private var bonusId: String = ""

    private val SDK_PAY_FLAG = 1

    /**
     * Built on the main looper so that the payment result posted from the worker thread in payV2
     * is handled on the UI thread, where starting activities and toasting can run.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = Handler(Looper.getMainLooper(),
            Handler.Callback { msg ->
                if (msg.what == SDK_PAY_FLAG) {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    payResult.result
                    val resultStatus = payResult.getResultStatus()
                    Log.d("===payresult", payResult.result + " " + payResult.getResultStatus())
                    // Only the status string "9000" opens the success screen and closes this one;
                    // any other status only shows a toast and leaves the user here.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        BillPaySuccessActivity.start(this)
                        finish()
                    } else {
                        toast("支付失败")
                    }
                }
                // Returning false lets the Handler fall through to its own handleMessage, which
                // this plain Handler leaves empty.
                false
            })

    companion object {
        // Writes every value as an extra under the same keys parseIntent reads back.
        fun start(
                context: Context,
                nickName: String,
                targetId: Int,
                augurId: Int,
                augurTypeStr: String,
                description: String,
                price: String) {

            val intent = Intent(context, BillConfirmActivity::class.java)
            intent.putExtra("nickName", nickName)
            intent.putExtra("targetId", targetId)
            intent.putExtra("augurId", augurId)
            intent.putExtra("augurTypeStr", augurTypeStr)
            intent.putExtra("description", description)
            intent.putExtra("price", price)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_confirm

    override fun onStateChange(state: State) {
    }

    /**
     * Handles presenter results: 10421 carries an OrderResponse from createOrder, and 10422
     * carries a PayOrderResult whose order string feeds the payment.
     */
    override fun success(type: Int, data: Any) {
        when (type) {
            10421 -> {
                val result = data as OrderWrapper.OrderResponse
                payFlag = result.payFlag
                payId = result.order.id

                // When payFlag is not 1, the loading dialog stays up and a pay order is requested
                // at once. With 1, the dialog is closed and the user picks a channel on the sheet.
                if (result.payFlag != 1) {
                    augursPresenter.createPayOrder(payId, "0", true)
                } else {
                    loadDialog.dismiss()
                    findViewById<RelativeLayout>(R.id.layout_pay_channel).visible()
                }
            }

            10422 -> {
                val result = data as PayOrderWrapper.PayOrderResult
                orderPayInfo = result.orderPayInfo
                requestPermission(result.orderPayInfo)
            }
        }
    }

    /**
     * Code 10423 is treated like a finished payment and leads to the success screen. Any other
     * code shows the data's text as a toast.
     */
    override fun error(type: Int, data: Any) {
        when (type) {
            10423 -> {
                BillPaySuccessActivity.start(this)
                finish()
            }
            else -> {
                val msg = data.toString()
                toast(msg)
            }
        }
    }

    /**
     * getStringExtra returns a nullable value assigned to non-null fields, so start must have
     * supplied each of these four extras.
     */
    override fun parseIntent() {
        super.parseIntent()

        targetId = intent.getIntExtra("targetId", 0)
        augurId = intent.getIntExtra("augurId", 0)
        augurTypeStr = intent.getStringExtra("augurTypeStr")
        description = intent.getStringExtra("description")
        price = intent.getStringExtra("price")
        nickName = intent.getStringExtra("nickName")
    }

    /**
     * The loading dialog is created before the click handlers that show it are registered, and the
     * presenter is attached so its callbacks reach success and error.
     */
    override fun initViews() {
        loadDialog = LoadDialog.init(this).create("loading")

        augursPresenter.attachView(this)

        with(findViewById<CommonToolBar>(R.id.ctb)) {
            setTitle("确认订单", 16f)
            setTitleTextColor(resources.getColor(R.color.black))
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }

        addClickEvent()
        initIntentData()
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        super.onDestroy()
    }

    private fun initIntentData() {
        findViewById<TextView>(R.id.tv_content).text = description
        findViewById<TextView>(R.id.tv_name).text = nickName
        findViewById<TextView>(R.id.tv_type).text = augurTypeStr
        findViewById<TextView>(R.id.tv_fee).text = price
        findViewById<TextView>(R.id.tv_fee_real).text = price
    }

    private fun addClickEvent() {
        findViewById<TextView>(R.id.btn_fee_pay).setOnClickListener {
            loadDialog.show()
            // Coupon id is whatever onActivityResult last stored, or empty if none was chosen.
            augursPresenter.createOrder(targetId, 1, augurId, bonusId)
        }

        findViewById<TextView>(R.id.btn_pay_wx).setOnClickListener {
            changeStatus(1)
        }


        findViewById<TextView>(R.id.btn_pay_zfb).setOnClickListener {
            changeStatus(2)
        }

        findViewById<TextView>(R.id.btn_pay_cancel).setOnClickListener {
            changeStatus(0)
        }

        // Tapping the sheet's background closes it, the same as the cancel button.
        findViewById<RelativeLayout>(R.id.layout_pay_channel).setOnClickListener {
            changeStatus(0)
        }

        findViewById<TextView>(R.id.btn_coupon_choose).setOnClickListener {
            // Request code 9001 is the one onActivityResult checks. The displayed base fee goes
            // along with the current coupon id.
            CouponsActivity.startActivityForResult(this, 9001, bonusId, findViewById<TextView>(R.id.tv_fee).text.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 9001) {
            // The `!!` assumes a RESULT_OK reply from the coupon screen always carries an Intent.
            bonusId = data!!.getStringExtra("bonusId")
            if (bonusId.length > 0) {
                findViewById<TextView>(R.id.btn_coupon_choose).text = data.getStringExtra("bonusAmount") + "  >"
                // Example: price "30.00" minus bonusAmount "5" gives 25.00. A bonus of "35" gives
                // -5.00, which the check below turns into "0.00". A non-numeric price or amount
                // would throw here.
                val fee = BigDecimal(price).subtract(BigDecimal(data.getStringExtra("bonusAmount").toString()))

                findViewById<TextView>(R.id.tv_fee_real).text = if (fee.compareTo(BigDecimal("0")) > 0) {
                    fee.toString()
                } else {
                    "0.00"
                }
            } else {
                // An empty id means the coupon was cleared, so the label and the real fee go back
                // to the original price.
                findViewById<TextView>(R.id.btn_coupon_choose).text = "选择优惠券  >"
                findViewById<TextView>(R.id.tv_fee_real).text = price
            }
        }
    }

    /**
     * Status 0 hides the sheet and clears both selection marks. Status 1 or 2 marks that channel's
     * button and unmarks the other.
     */
    private fun changeStatus(status: Int) {
        when (status) {
            0 -> {
                findViewById<RelativeLayout>(R.id.layout_pay_channel).gone()
                findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_unselected, 0)
                findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_unselected, 0)
            }

            1 -> {
                findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_selected, 0)
                findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_unselected, 0)
                BillPaySuccessActivity.start(this) //微信未完成
            }

            2 -> {
                findViewById<TextView>(R.id.btn_pay_zfb).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_zfb, 0, R.mipmap.icon_pay_selected, 0)
                findViewById<TextView>(R.id.btn_pay_wx).setCompoundDrawablesWithIntrinsicBounds(
                        R.mipmap.icon_pay_wx, 0, R.mipmap.icon_pay_unselected, 0)

                // Asks for a pay order only if some app handles the Alipay URI scheme; otherwise
                // the user is asked to install the client.
                if (checkAlipayInstalled()) {
                    augursPresenter.createPayOrder(payId)
                } else {
                    toast("请先安装支付宝客户端")
                }
            }
        }
    }

    /**
     * While the channel sheet is open, Back only closes it; otherwise the normal back behaviour
     * runs.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.layout_pay_channel).visibility == View.VISIBLE) {
            changeStatus(0)
        } else {
            super.onBackPressed()
        }
    }

    private val PERMISSIONS_REQUEST_CODE = 1002

    /**
     * With both phone-state and storage permissions already granted, payment starts at once.
     * Otherwise the request goes out and the loading dialog stays up until
     * onRequestPermissionsResult.
     */
    private fun requestPermission(orderPayInfo: String) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadDialog.dismiss()
            payV2(orderPayInfo)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }

    /**
     * Closes the loading dialog whatever the outcome. Payment then starts only if every requested
     * permission was granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        loadDialog.dismiss()
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty result array can come back when the request is interrupted, so it counts as
            // a refusal.
            if (grantResults.isEmpty()) {
                toast(getString(R.string.permission_rejected))
                return
            }
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    toast(getString(R.string.permission_rejected))
                    return
                }
            }

            //去支付
            payV2(orderPayInfo)
        }
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * goes back through mHandler under SDK_PAY_FLAG.
     */
    private fun payV2(orderPayInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this@BillConfirmActivity)
            val result = alipay.payV2(orderPayInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Detects the Alipay client by asking the package manager whether any activity resolves a VIEW
     * intent for its URI scheme; null means none does.
     */
    private fun checkAlipayInstalled(): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(packageManager)
        return componentName != null
    }
}
