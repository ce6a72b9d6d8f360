/*
 * Lets the user replace the stored phone number. The current number is shown through
 * replaceCenter, and a verification code is requested for the new number. The new number and a
 * six-digit code are then sent through UserPresenter. A success of type 10012 stores the new
 * number in Preferences, updates the user data through UserActionCreator and closes the screen.
 * The presenter is attached in initViews and detached in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.isMobileSimple
import com.norvetia.muma.extension.replaceCenter
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.action.UserActionCreator
import kotlinx.android.synthetic.main.activity_update_phone.*

/**
 * 修改手机号码界面
 */
class UpdatePhoneActivity : BaseActivity() ,UserContract.View{

    companion object {
        fun start(context : Context) {
            context.startActivity(Intent(context,UpdatePhoneActivity::class.java))
        }
    }

    private val userPresenter by lazy { UserPresenter() }

    // Only verifyAndUpdate sets this, just before the change request, and success() reads it, so
    // the saved number is the one that was submitted.
    private lateinit var newPhone : String

    override fun getLayoutId() = R.layout.activity_update_phone

    override fun onStateChange(state: State) {
    }

    override fun success(type: Int, data: Any) {
        when(type) {
            10012 -> {
                //保存手机号码
                data as GeneralWrapper
                Preferences.saveUserPhone(newPhone)
                toast("修改成功")
                UserActionCreator.updateUserMobile() //修改有所有数据的用户信息的手机号码
                finish()
            }

        }
    }

    override fun initViews() {
        userPresenter.attachView(this)
        ctb.setTitle("修改手机号",16f)
        ctb.addLeftIcon(1,R.drawable.icon_left_back,11,20){finish()}

        tv_old_mobile.setText(replaceCenter(Preferences.getUserPhone()))
        addClickListener()
    }

    private fun addClickListener() {
        tv_get_verify_code.setOnClickListener {
            // This local shadows the newPhone field, so asking for a code leaves the field unset.
            val newPhone = edit_new_phone.text.toString()
            verifyGetSecurity(newPhone)
        }
        tv_confirm.setOnClickListener {
            verifyAndUpdate()
        }
    }
    private fun verifyAndUpdate() {
        newPhone = edit_new_phone.text.toString()
        val verifyCode = edit_security_code.text.toString()

        // Each check pairs by position with the warning below it; the last check requires a code
        // of exactly 6 characters.
        val asks = listOf(newPhone.length == 0,!isMobileSimple(newPhone),verifyCode.length !=6)
        val waringTexts = listOf("新手机号码不得为空","手机号码不正确","验证码为6位")
        // When the callback's flag is true its warning is toasted; otherwise the change is sent
        // with the stored phone as the old number.
        askInvalid(asks,waringTexts) { b,w ->
            if ( b ) {
                toast(w)
            }else {
                userPresenter.userModifyMobile(Preferences.getUserPhone(),newPhone,verifyCode)
            }
        }

    }

    private fun verifyGetSecurity(mobile : String) {
        val asks = listOf(mobile.length == 0,!isMobileSimple(mobile))
        val waringTexts = listOf("手机号码不得为空","手机号码不正确")

        askInvalid(asks,waringTexts) { b,w ->
            if ( b ) {
                toast(w)
            }else {
                userPresenter.getSecurityCode(mobile,"1") //从server获取验证码
                // The countdown starts as soon as the request is sent, without waiting for any
                // reply.
                tv_get_verify_code.startCountDown() //倒计时控件开启倒计时
            }
        }

    }

    override fun error(type: Int, data: Any) {
    }

    override fun onDestroy() {
        super.onDestroy()
        userPresenter.detachView()
    }

}
