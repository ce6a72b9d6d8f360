/*
 * Shows the user's wallet totals above a three-tab pager of income details, with a button to cash
 * out. The presenter is attached in initViews, asked for the wallet on every resume, and detached
 * in onDestroy. Its success callback fills the three amount views.
 */
package com.norvetia.muma.view.activity.augur

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.model.WalletBean
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.adapter.FragmentAdapter
import com.norvetia.muma.view.fragment.IncomeDetailFragment
import kotlinx.android.synthetic.main.activity_my_income.*

/**
 * 我的收入：钱包余额、累计收入、已提现，收支明细（全部 / 收入 / 提现），提现入口。
 */
class MyIncomeActivity : BaseActivity(), AugursContract.View {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MyIncomeActivity::class.java))
        }
    }

    // Lazy, so the presenter exists from initViews on; onDestroy detaches this same instance.
    private val augursPresenter by lazy { AugursPresenter() }

    override fun getLayoutId(): Int = R.layout.activity_my_income

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        augursPresenter.attachView(this)
        ctb.setTitle("我的收入", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }

        // IncomeDetailFragment picks its list from the title: 收入, 提现, otherwise all.
        val adapter = FragmentAdapter(supportFragmentManager)
        // The list order is the tab order, and each title is both the tab label and the fragment's
        // argument.
        listOf("全部", "收入", "提现").forEach { title ->
            adapter.addFragment(IncomeDetailFragment().apply {
                arguments = Bundle().apply { putString("orderTitle", title) }
            }, title)
        }
        viewPager.adapter = adapter
        // A limit equal to the page count (3) keeps all pages alive, so switching tabs never
        // recreates them.
        viewPager.offscreenPageLimit = adapter.count
        tab_layout.setupWithViewPager(viewPager)

        btn_cash.setOnClickListener { CashActivity.start(this) }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so the balance is fresh after a cash-out.
        augursPresenter.getWallet()
    }

    override fun success(type: Int, data: Any) {
        // Only this response type is read; any other type is ignored.
        if (type == 10417) {
            val bean = data as WalletBean
            tv_total_money.text = bean.totalMoney
            tv_income.text = "累计收入 ¥${bean.income}"
            tv_expense.text = "已提现 ¥${bean.expense}"
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun onDestroy() {
        augursPresenter.detachView()
        super.onDestroy()
    }
}
