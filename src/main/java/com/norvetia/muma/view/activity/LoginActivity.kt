/*
 * Drives a phone-number login screen with two modes: password (loginType 1) and verification code
 * (loginType 2). In password mode a valid password first goes to anotherPresenter.encryptByDES.
 * Its result comes back to success as type 10304 and is then sent to
 * userPresenter.userLoginByMobile; code mode calls userLoginByMobile directly. A type 10001 login
 * result is saved to Preferences, then JMessageClient register and login run in that order, and
 * only the login callback opens the next screen. loadingDialog is shown before each attempt and
 * closed by the error handler and the JMessageClient callbacks.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import cn.jpush.im.android.api.JMessageClient
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.isMobileSimple
import com.norvetia.muma.extension.isNum
import com.norvetia.muma.extension.spPut
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.LoginResponseWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.activity.fortuneteller.JMessageCallback
import com.norvetia.muma.view.activity.fortuneteller.JMessageResponse
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.uilibrary.NoLineClickSpan
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), UserContract.View, AnotherContract.View {
    // Both presenters are built on first use, which is the attachView call in initViewDetails, and
    // are detached again in onDestroy.
    private val userPresenter by lazy { UserPresenter() }
    private val anotherPresenter by lazy { AnotherPresenter() }

    // Starts at 1, but initViewDetails calls switchLoginType once, so the screen opens in mode 2.
    // Each later tap on tv_operate_left flips between 1 and 2.
    private var loginType = 1
    // Set only from the type 10304 result and read only for password logins. In that flow the
    // result arrives before the login request is sent, so it is assigned by the time type 10001
    // comes back.
    private lateinit var md5Pwd: String

    // Assigned at the end of initViewDetails, so it exists before any click listener can show it.
    private lateinit var loadingDialog: LoadDialog

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    // Results are told apart by their type code. 10304 carries the encrypted password string and
    // 10001 carries the login data.
    override fun success(type: Int, data: Any) {
        when (type) {
            10001 -> {
                data as LoginResponseWrapper.Data

                // Only password logins store the encrypted password; a code login leaves any
                // earlier stored value unchanged.
                if (loginType == 1) Preferences.saveString(
                    "key_user_pwd",
                    md5Pwd
                )

                // 先重置用户身份
                Preferences.saveInt("key_user_role", -1)
                // The role stays -1 unless some rule has ruleContent "1". For example, contents
                // "2", "1", "3" stop at the second rule and save 0, while a null or empty list
                // keeps -1.
                data?.run {
                    if (rules != null && rules.isNotEmpty()) {
                        for (i in 0 until rules.size) {
                            if (rules[i].ruleContent == "1") {
                                Preferences.saveInt(
                                    "key_user_role",
                                    0
                                )
                                break
                            }
                        }
                    }

                    // Cleared here and set back to true only after the chat login succeeds for a
                    // user whose complete flag is 1.
                    Preferences.saveBoolean("key_complete", false)
                    Preferences.saveUserToken(token)
                    // These string templates store a null field as the text "null" rather than
                    // skipping it.
                    Preferences.saveUserIdentify("${userInfo.profession}")
                    Preferences.saveString("key_user_avatar", "${user.face}")
                    Preferences.saveInt("key_userid", user.id)
                    Preferences.saveUserNickName("${user.nickName}")
                    Preferences.saveUserPhone("${user.mobile}")
                    Preferences.saveUserSex("${user.sex}")
                    // When cipherBinding is null nothing is written, so any value saved earlier
                    // stays.
                    if (user.cipherBinding != null) {
                        Preferences.saveBindPwd(user.cipherBinding)
                    }

                    // The chat account name is "muma_" plus the user id, so id 42 gives muma_42.
                    // The complete flag is passed on to pick the screen after chat login.
                    register("muma_${user.id}", user.complete)
                }
            }

            10304 -> {
                // The encrypted password is kept for saving after login and is sent as the last
                // argument, with an empty code.
                md5Pwd = data as String

                Log.d("===login", "$loginType ${edit_phone.text}")

                userPresenter.userLoginByMobile(
                    loginType,
                    edit_phone.text.toString(),
                    "",
                    data
                )
            }
        }
    }

    // Chat login runs only from this success callback, so a registration failure ends the flow
    // with the dialog closed and the message shown.
    private fun register(userName: String, complete: Int) {
        JMessageClient.register(userName, "YOUR_JMESSAGE_PASSWORD", JMessageCallback(1,
            object : JMessageResponse {
                override fun success(event: Int, msg: String?) {
                    Log.d("===jpush ", "success-$msg")
                    login(userName, complete)
                }

                override fun fail(event: Int, msg: String?) {
                    Log.d("===jpush ", "fail-$msg")
                    loadingDialog.dismiss()
                    this@LoginActivity.toast(msg.toString())
                }
            }))
    }

    // On success the complete flag picks the route. Any value but 1 opens CompleteInfoForUser and
    // keeps this activity, while 1 sets key_complete, opens MainActivity and finishes this screen.
    private fun login(userName: String, complete: Int) {
        JMessageClient.login(userName, "YOUR_JMESSAGE_PASSWORD", JMessageCallback(2,
            object : JMessageResponse {
                override fun success(event: Int, msg: String?) {
                    // 标记已登录过
                    Preferences.saveBoolean("key_app_relogin", true)
                    if (complete != 1) {
                        // 未完善个人信息
                        loadingDialog.dismiss()
                        CompleteInfoForUser.start(this@LoginActivity)
                    } else {
                        loadingDialog.dismiss()

                        Preferences.saveBoolean("key_complete", true)

                        MainActivity.start(this@LoginActivity)
                        finish()
                    }
                }

                override fun fail(event: Int, msg: String?) {
                    Log.d("===jpush ", "login fail-$msg")
                    loadingDialog.dismiss()
                    this@LoginActivity.toast(msg.toString())
                }
            }))
    }

    // Type 10001 failures carry the whole LoginResponseWrapper and close the dialog. Type 10002
    // carries a plain message string and only shows it.
    override fun error(type: Int, data: Any) {
        when (type) {
            10001 -> {
                loadingDialog.dismiss()
                toast((data as LoginResponseWrapper).message)
            }

            10002 -> toast(data as String)
        }
    }

    // initViewDetails runs first so the presenters are attached and loadingDialog exists before
    // any listener from initClickEvent can fire.
    override fun initViews() {
        initViewDetails()
        initClickEvent()
        observeKeyboardHeight()
    }

    private fun initViewDetails() {

        userPresenter.attachView(this)
        anotherPresenter.attachView(this)

        tv_app_name.typeface = Typeface.createFromAsset(assets, "fonts/HYRuiZhiW.ttf")

        tv_protocol.apply {
            val span = SpannableString(
                resources.getString(R.string.protocol)
            )
            // The spans use fixed indices, so R.string.protocol must be at least 24 characters
            // long or setSpan throws. Index 8 gets no span.
            span.setSpan(
                ForegroundColorSpan(Color.parseColor("#3A3D41")),
                0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 9(包含9)-17(不包含17) 用户使用协议
            span.setSpan(object : NoLineClickSpan() {
                override fun onClick(widget: View) {
                    BrowserActivity.start(
                        this@LoginActivity,
                        "用户使用协议",
                        "http://www.app.example/use.html"
                    )
                }
            }, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 可以点击但是没有下划线
            span.setSpan(object : UnderlineSpan() {
                // Colours the clickable range of the first click span. It is set over the same
                // indices as that span.
                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        color = Color.parseColor("#6D8AE6")
                        isUnderlineText = false
                    }
                }
            }, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            span.setSpan(
                ForegroundColorSpan(Color.parseColor("#3A3D41")),
                17, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 18(包含18)-24(不包含24) 隐私条款
            span.setSpan(object : NoLineClickSpan() {
                override fun onClick(widget: View) {
                    BrowserActivity.start(
                        this@LoginActivity,
                        "隐私条款",
                        "http://www.app.example/privacy.html"
                    )
                }
            }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 可以点击但是没有下划线
            span.setSpan(object : UnderlineSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.apply {
                        color = Color.parseColor("#6D8AE6")
                        isUnderlineText = false
                    }
                }
            }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            text = span
            // The click spans only receive taps with LinkMovementMethod installed.
            movementMethod = LinkMovementMethod.getInstance()

        }

        tv_get_verify_code.refreshBg(R.drawable.verify_code_bg)

        // This call flips the initial loginType from 1 to 2 and sets up the matching field and
        // buttons.
        switchLoginType()

        loadingDialog = LoadDialog.init(this).create("loading...")
    }

    private fun initClickEvent() {
        tv_operate_left.setOnClickListener {
            switchLoginType()
        }
        tv_operate_right.setOnClickListener {
            FindPasswordActivity.start(this)
        }
        tv_get_verify_code
            .setOnClickListener {
                // Reads the phone number at tap time and hands it to validation before any
                // request.
                edit_phone.text.toString().apply {
                    verifyGetSecurity(this)
                }
            }

        tv_login.setOnClickListener {
            val password = edit_password.text.toString()
            // One input field serves both modes. In mode 1 its text goes as pwd with an empty
            // code; in mode 2 it goes as code with an empty pwd.
            verifyAndLogin(
                edit_phone.text.toString(),
                if (loginType == 1) "" else password,
                if (loginType == 1) password else ""
            )
        }
    }

    // Each branch stores the new mode, then sets the field's keyboard, the switch label and which
    // helper views show. It also clears the field, so text typed in one mode never carries over.
    private fun switchLoginType() {
        when (loginType) {
            1 -> {
                loginType = 2

                edit_password.apply {
                    // Codes get a numeric keyboard, while password mode uses masked text input.
                    inputType = InputType.TYPE_CLASS_NUMBER
                }
                tv_operate_left.apply {
                    text = resources.getString(R.string.password_login)
                }
                view_divide.apply {
                    visible()
                }
                tv_operate_right.apply {
                    gone()
                }
                tv_get_verify_code.apply {
                    visible()
                }

                edit_password.run {
                    setText("")
                    hint = "请输入验证码"
                }
            }

            2 -> {
                loginType = 1

                edit_password.apply {
                    inputType = InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
                tv_operate_left.apply {
                    text = resources.getString(R.string.verify_code_login)
                }
                view_divide.apply {
                    gone()
                }
                tv_operate_right.apply {
                    visible()
                }
                tv_get_verify_code.apply {
                    gone()
                }

                edit_password.run {
                    setText("")
                    hint = "请输入密码"
                }
            }
        }
    }

    // The condition and message lists are paired by position, so adding a check needs a message at
    // the same index.
    private fun verifyAndLogin(mobile: String, code: String, pwd: String) {
        if (loginType == 1) {
            // 密码登录
            askInvalid(
                listOf(
                    mobile.isEmpty(), !mobile.isMobileSimple(), pwd.isEmpty(),
                    pwd.length < 6, pwd.length > 20
                ),
                listOf(
                    "手机号码不得为空", "手机号码不正确",
                    "密码不得为空", "密码不能小于6位", "密码不能超过20位"
                )
            ) { invalid, msg ->
                if (invalid) toast(msg)
                else {
                    loadingDialog.show()
                    // A password of 6 to 20 characters is not sent to login here. Login continues
                    // in success once the encrypted value returns as type 10304.
                    anotherPresenter.encryptByDES(pwd)
                }
            }
        } else {
            // A code passes only if it is non-empty, exactly 6 characters and numeric; for example
            // "12345a" fails only the numeric check.
            askInvalid(
                listOf(
                    mobile.isEmpty(), !mobile.isMobileSimple(), code.isEmpty(), code.length != 6,
                    !code.isNum()
                ),
                listOf(
                    "手机号码不得为空", "手机号码不正确", "验证码不得为空",
                    "验证码为6位", "验证码必须为纯数字"
                )
            ) { invalid, msg ->
                if (invalid) toast(msg)
                else {
                    loadingDialog.show()

                    userPresenter.userLoginByMobile(
                        loginType,
                        mobile,
                        code,
                        pwd
                    )
                }
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun verifyGetSecurity(mobile: String) {
        askInvalid(
            listOf(mobile.isEmpty(), !mobile.isMobileSimple()),
            listOf("手机号码不得为空", "手机号码不正确")
        ) { invalid, msg ->
            if (invalid) toast(msg)
            else {
                // The countdown starts right after the request is made, without waiting for its
                // result.
                userPresenter.getSecurityCode(mobile, "1")
                tv_get_verify_code.startCountDown()
            }
        }
    }

    private fun observeKeyboardHeight() {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect()
                // The full display height is compared with the bottom of the visible window area
                // to get the part the keyboard covers.
                val screenHeight = resources.displayMetrics.heightPixels
                window.decorView.getWindowVisibleDisplayFrame(rect)
                //计算出可见屏幕的高度
                val displayHeight = rect.bottom
                //获得键盘高度
                val height = screenHeight - displayHeight
                // Only gaps over a quarter of the screen count as a keyboard. On a 2000-pixel
                // screen a visible bottom of 1200 stores 800, while a bottom of 1900 gives 100 and
                // stores nothing.
                if (height > screenHeight / 4) {
                    spPut("keybord_height", height)
                }
            }
        })
    }

    // Detaching both presenters stops late results from calling back into this destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        userPresenter.detachView()
        anotherPresenter.detachView()
    }

    override fun onStateChange(state: State) {
    }

    companion object {
        /**
         * Opens a new instance of this screen; it adds no extras and no flags to the intent.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
