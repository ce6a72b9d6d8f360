/*
 * Shows the account security screen: the stored phone number, masked by replaceCenter, and whether
 * a password is bound, both read from Preferences. initViews renders them once and wires rows that
 * open UpdatePhoneActivity and UpdatePwdActivity. Later StringState events only re-read
 * Preferences, so the new values must already be stored there before such a state is dispatched.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.replaceCenter
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.redux.state.StringState
import com.norvetia.uilibrary.toolbar.CommonToolBar

class AccountAndSecurityActivity:BaseActivity(){

    override fun getLayoutId() = R.layout.activity_account_and_security

    override fun onStateChange(state: State) {
        when (state) {
            is StringState -> renderStringState(state)
        }
    }

    private fun renderStringState(state: StringState) {
        // Type strings must match exactly, case included; any other StringState type leaves the
        // screen unchanged.
        when (state.type) {
            "update_user_mobile" -> findViewById<TextView>(R.id.tv_user_phone).let {
                it.text = Preferences.userPhone.replaceCenter()
            }
            "SET_USER_PWD" -> renderPwdSetState()
        }
    }

    override fun initViews() {
        val ctb = findViewById<CommonToolBar>(R.id.ctb)
        ctb.setTitle(getString(R.string.str_setting_account_safety),16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20, {
            finish()
        })

        // Rendered at startup as well as on SET_USER_PWD, so the label reflects Preferences even
        // if no state event ever arrives.
        renderPwdSetState()
        findViewById<TextView>(R.id.tv_user_phone).let {
            it.text = Preferences.userPhone.replaceCenter()
        }
        addClickEvent()
    }

    private fun renderPwdSetState(){
        // Only the exact string "1" counts as set; any other value, empty included, shows the
        // unset label in #FF7A80 instead of grey #ABABAB.
        val bindPwd = Preferences.bindPwd
        findViewById<TextView>(R.id.tv_is_set_pwd).let {
            it.text = if (bindPwd == "1") "已设置" else "未设置"
        }

        findViewById<TextView>(R.id.tv_is_set_pwd).let {
            it.setTextColor(Color.parseColor(if (bindPwd == "1") "#ABABAB" else "#FF7A80"))
        }
    }

    private fun addClickEvent() {
        findViewById<RelativeLayout>(R.id.rl_update_phone).setOnClickListener {
            UpdatePhoneActivity.start(this)
        }

        findViewById<RelativeLayout>(R.id.rl_update_pwd).setOnClickListener {
            UpdatePwdActivity.start(this)
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AccountAndSecurityActivity::class.java))
        }
    }
}
