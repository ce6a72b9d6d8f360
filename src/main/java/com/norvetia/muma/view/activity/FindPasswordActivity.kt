/*
 * Drives a password reset screen: one button requests a verification code for the phone number,
 * and another resets the password. Both paths validate input through askInvalid and call a
 * presenter only when every check passes. A reset takes two steps: the new password is first sent
 * to AnotherPresenter for encryption, and the encrypted value that comes back through success is
 * then submitted with the phone and code to UserPresenter. The presenters are attached in
 * initViews and detached in onDestroy, and their results arrive through the shared success and
 * error callbacks, keyed by type.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.isMobileSimple
import com.norvetia.muma.extension.isNum
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.widget.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_find_password.*

//找回密码
class FindPasswordActivity : BaseActivity(), UserContract.View, AnotherContract.View {


    // Both presenters are built lazily and attached in initViews, which must run before any click
    // handler calls them.
    private val userPresenter by lazy { UserPresenter() }
    private val anotherPresenter by lazy { AnotherPresenter() }

    // Shown when a reset starts and dismissed only on the 10016 success or error, so it stays up
    // through both the encryption step and the update step.
    private lateinit var loadingDialog : LoadDialog
    // Holds the encrypted password from the encryption step; it is lateinit, so if the 10016
    // success branch ran before the 10304 branch had set it, reading it would throw.
    private lateinit var newPwdMd5 : String
    // Kept so onDestroy can cancel a running countdown; it stays null until a code request first
    // passes validation.
    private var countDownTimer : CountDownTimer? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FindPasswordActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_find_password

    override fun initViews() {

        userPresenter.attachView(this)
        anotherPresenter.attachView(this)

        ctb.setTitle("找回密码", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }

        addClickListener()
        // Created once here and reused for every reset attempt.
        loadingDialog = LoadDialog.init(this).create("loading...")
    }

    private fun addClickListener() {

        //获取验证码
        tv_get_security_code.setOnClickListener {
            val mobile = edit_phone.text.toString()
            verifyAndGetCode(mobile)
        }

        //确定
        tv_confirm.setOnClickListener {
            val mobile = edit_phone.text.toString()
            val securityCode = edit_security_code.text.toString()
            val newPwd = edit_new_password.text.toString()
            val rePwd = edit_re_new_password.text.toString()
            verifyAndUpdatePwd(mobile, securityCode, newPwd, rePwd)
        }
    }

    private fun verifyAndGetCode(mobile: String) {
        // The check list and the message list line up by position, so a new check needs its
        // message at the same index; when a check fails, its message is toasted and nothing is
        // sent.
        askInvalid(
                listOf(
                        mobile.isEmpty(),
                        !mobile.isMobileSimple()
                ),
                listOf(
                        "手机号码不得为空",
                        "手机号码不正确"
                )
        ) { result, msg ->

            if (result) toast(msg)
            else {
                // The countdown starts before the request is made, so the button is disabled even
                // if the request later fails.
                startCountDown()
                userPresenter.getSecurityCode(mobile, "2")
            }
        }
    }

    private fun startCountDown() {
        tv_get_security_code.isEnabled = false
        tv_get_security_code.setTextColor(Color.parseColor("#ABABAB"))
        // Runs for 60000 ms with a tick every 1000 ms; the label shows whole seconds by integer
        // division, e.g. 59400 ms left gives "(59秒)".
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_get_security_code.text = "已发送"
                // Re-enabling here is the only way the button becomes clickable again after a
                // request.
                tv_get_security_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_get_security_code.text = "(" + millisUntilFinished / 1000 + "秒)"
            }
        }.start()
    }

    private fun verifyAndUpdatePwd(mobile: String, securityCode: String, newPwd: String, reNewPwd: String) {
        // Example: the code "12345a" passes the empty and length checks but fails isNum, so
        // "验证码必须为纯数字" is shown; a 5-character password gives "密码不能小于6位".
        askInvalid(
                listOf(
                        mobile.isEmpty(),
                        !mobile.isMobileSimple(),
                        securityCode.isEmpty(),
                        securityCode.length != 6,
                        !securityCode.isNum(),
                        newPwd.isEmpty() || reNewPwd.isEmpty(),
                        newPwd.length < 6 || reNewPwd.length < 6,
                        newPwd.length > 20 || reNewPwd.length > 20,
                        newPwd != reNewPwd
                ),
                listOf(
                        "手机号码不得为空",
                        "手机号码不正确",
                        "验证码不得为空",
                        "验证码为6位",
                        "验证码必须为纯数字",
                        "密码不得为空",
                        "密码不能小于6位",
                        "密码不能超过20位",
                        "两次输入的密码不一致"
                )
        ) { result, msg ->
            if (result) toast(msg)
            else {
                loadingDialog.show()
                // Only the new password goes to encryption; the phone and code are read again from
                // the fields when the encrypted result arrives, so edits made in the meantime
                // would be sent.
                anotherPresenter.encryptByDES(newPwd)
            }
        }
    }

    override fun onStateChange(state: State) {

    }

    override fun success(type: Int, data: Any) {
        when (type) {
            // encrypted new password is ready, submit the update
            10304 -> {
                newPwdMd5 = data as String
                userPresenter.forgetAndUpdatePwd(edit_phone.text.toString(),edit_security_code.text.toString(),newPwdMd5)
            }
            // password updated
            10016 -> {
                val wrapper = data as GeneralWrapper
                loadingDialog.dismiss()
                // Stores the encrypted value, not the plain password, under key_user_pwd.
                Preferences.saveString("key_user_pwd", newPwdMd5)
                toast("密码修改成功，请重新登录")
                finish()
            }
        }
    }

    // Only a failure of the update step is handled here; its message arrives as data and is cast
    // to String.
    override fun error(type: Int, data: Any) {
        when(type){
            10016 -> {
                loadingDialog.dismiss()
                toast(data as String)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps the timer from writing to the label after the activity is gone.
        countDownTimer?.cancel()
        userPresenter.detachView()
        anotherPresenter.detachView()
    }
}
