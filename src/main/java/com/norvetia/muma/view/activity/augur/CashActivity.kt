/*
 * Withdrawal screen: the user enters an account, a name and an amount, and two validated steps
 * follow. submitCashPre asks the presenter for a cash tip, and the 10428 result opens the
 * confirmation layer. Its confirm button runs submitCash, which calls createExpense, and the 10419
 * result swaps that layer for the finishing dialog. The wallet is reloaded on every resume, and
 * its balance feeds the fill-all button. The presenter is attached in initViews and detached in
 * onDestroy, and results come back through success or error keyed by a numeric type.
 */
package com.norvetia.muma.view.activity.augur

import android.content.Context
import android.content.Intent
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.WalletBean
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.general.WebActivity
import com.norvetia.uilibrary.toolbar.CommonToolBar
import kotlinx.android.synthetic.main.activity_incash.*
import java.math.BigDecimal

class CashActivity : BaseActivity(), AugursContract.View {
    private val augursPresenter: AugursPresenter by lazy { AugursPresenter() }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, CashActivity::class.java))
        }
    }

    /**
     * Balance text from the latest wallet result; it stays empty until one arrives, so the
     * fill-all button does nothing before then.
     */
    private var income = ""
    override fun getLayoutId(): Int = R.layout.activity_incash

    override fun initViews() {

        // 注册View
        augursPresenter.attachView(this)
        // 顶部工具条
        val commonToolBar = ctb as CommonToolBar
        commonToolBar.setTitle("提现")
        commonToolBar.setTextColor(commonToolBar.resources.getColor(R.color.black))
        commonToolBar.addLeftIcon(1, R.drawable.icon_left_back, 11, 22) { finish() }

        addClickEvent()


    }

    private fun addClickEvent() {
        tv_cash_rule.setOnClickListener {
            WebActivity.start(this, "提现规则", "http://cash.example/h5/#/withdrawalRules")
        }

        btn_income_all.setOnClickListener {
            if (income.isNotEmpty()) {
                edit_money.setText(income)
                // Moves the cursor to the end of the filled-in balance.
                edit_money.setSelection(income.length)

            }
        }

        btn_submit.setOnClickListener {
            submitCashPre()
        }

        // 拦截点击，避免穿透到下层视图
        layout_tip.setOnClickListener { }
        layout_dialog.setOnClickListener { }

        btn_finish.setOnClickListener { finish() }
        btn_tip_cancel.setOnClickListener { layout_tip.gone() }
        btn_tip_confirm.setOnClickListener { submitCash() }

    }

    private fun submitCashPre() {
        val cashString = edit_money.text.toString()
        val cashAccount = edit_account.text.toString()
        val cashName = edit_name.text.toString()
        // The substring keeps the dot, so a length over 3 means more than two decimals: "100.125"
        // gives ".125" (4) and is rejected, while "100.12" gives ".12" (3) and passes.
        if (cashString.contains(".")) {

            val index = cashString.indexOf(".")
            val s = cashString.substring(index, cashString.length)
            if (s.length > 3) {
                toast("提现金额不能超过两位小数")
                return
            }
        }

        try {
            // The list is built before askInvalid runs, so toFloat is guarded by the empty check.
            // Non-numeric text still throws, and the catch below shows the format toast.
            askInvalid(
                listOf(
                    cashAccount.isEmpty(),
                    cashName.isEmpty(), cashString.isEmpty(),
                    cashString.isNotEmpty() && cashString.toFloat() < 100
                ),
                listOf("请输入支付宝账号", "请输入真实姓名", "请输入提现金额(不少于100元)", "提现金额应不少于100元")
            ) { b, s ->
                if (b)
                    toast(s)
                else {

                    // Only runs when every check is false; e.g. "150" with both text fields filled
                    // passes, while "99" shows the last message.
                    augursPresenter.getCashTip(cashString, 2)
                }
            }
        } catch (e: Exception) {
            toast("请确认提现金额格式")
        }


    }

    /**
     * Repeats the checks of submitCashPre on the fields' current values, so the request sent on
     * confirm uses what they hold at that moment.
     */
    private fun submitCash() {
        val cashString = edit_money.text.toString()
        val cashAccount = edit_account.text.toString()
        val cashName = edit_name.text.toString()
        if (cashString.contains(".")) {

            val index = cashString.indexOf(".")
            val s = cashString.substring(index, cashString.length)
            if (s.length > 3) {
                toast("提现金额不能超过两位小数")
                return
            }
        }

        try {
            askInvalid(
                listOf(
                    cashAccount.isEmpty(),
                    cashName.isEmpty(), cashString.isEmpty(),
                    cashString.isNotEmpty() && cashString.toFloat() < 100
                ),
                listOf("请输入支付宝账号", "请输入真实姓名", "请输入提现金额(不少于100元)", "提现金额应不少于100元")
            ) { b, s ->
                if (b)
                    toast(s)
                else {

                    // Sends the account, the name and the amount as entered text, not as a parsed
                    // number.
                    augursPresenter.createExpense(cashAccount, cashName, cashString)
                }
            }
        } catch (e: Exception) {
            toast("请确认提现金额格式")
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the balance and income are refreshed each time the screen
        // returns to the foreground.
        augursPresenter.getWallet()

    }

    override fun onDestroy() {
        // Detaches before super.onDestroy so later results are not delivered to a finished screen.
        augursPresenter.detachView()
        super.onDestroy()
    }

    override fun onStateChange(state: State) {
    }

    override fun success(type: Int, data: Any) {
        when (type) {

            10417 -> {
                val bean = data as WalletBean
                // income takes the raw balance string, which the fill-all button then copies into
                // the amount field.
                income = bean.totalMoney
                tv_income.text = "账户余额 ¥" + bean.totalMoney
            }

            10419 -> {
                layout_tip.gone()
                layout_dialog.visible()
            }

            10428 -> {
                layout_tip.visible()
                tv_cash_total.text = "提现金额" + edit_money.text + "元"
                // The fee is the entered amount minus the returned value, so entering 100 with
                // data "98.00" shows 98.00 credited and 2.00 fee. Both are read when the result
                // arrives, so they use the field's text at that time.
                tv_cash_real.text = "到账金额" + "${data

                }元(手续费" + BigDecimal(edit_money.text.toString()).subtract(BigDecimal(data.toString())) + "元)"
            }

        }
    }

    override fun error(type: Int, data: Any) {
// Every error type is handled alike, by showing the data's text.
toast(data.toString())
    }
}
