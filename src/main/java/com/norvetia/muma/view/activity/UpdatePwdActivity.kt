/*
 * Screen for setting a first password or changing an existing one, with the mode chosen once from
 * a stored flag. Tapping confirm checks the input fields, then asks anotherPresenter to encrypt,
 * and every encrypted result returns through success as type 10304. In change mode that callback
 * runs twice, first for the old password and then for the new one, before userPresenter sends
 * both. Server replies come back as 10010 (first set) or 10011 (change). Both presenters are
 * attached in initViews and detached in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.logout
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.redux.action.UserActionCreator
import kotlinx.android.synthetic.main.activity_update_pwd.*

/**
 * 修改密码/设置密码
 */
class UpdatePwdActivity : BaseActivity(), UserContract.View, AnotherContract.View {

    private val userPresenter by lazy { UserPresenter() }

    private val anotherPresenter by lazy { AnotherPresenter() }

    // When true, the next 10304 result is the encrypted old password, not the new one; it is set
    // just before that encryption and cleared when its result arrives.
    private var isVertifyOldPwd = false

    // True (change mode) when Preferences.bindPwd is "1"; it then shows the old-password row and
    // needs the extra encryption round.
    private var ifSetting = false

    /**
     * 本地保存的密码
     */
    private var oldPwd: String? = null

    // 用户输入的旧密码加密后的值
    private lateinit var oldMd5: String

    // Encrypted new password, kept until the server confirms so it can be stored under
    // key_user_pwd; as lateinit it exists only after a 10304 result.
    private lateinit var newMd5: String

    // 提交时已校验的新密码
    private var pendingNewPwd = ""

    override fun initViews() {
        // Read only here, so the mode does not change while the screen is open.
        ifSetting = Preferences.bindPwd == "1"
        userPresenter.attachView(this)
        anotherPresenter.attachView(this)
        ctb.setTitle(if (ifSetting) "修改密码" else "设置密码", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
            finish()
        }
        rl_old_pwd.shouldVisible(ifSetting)
        // 修改密码时读取本地保存的密码
        if (ifSetting) oldPwd = Preferences.getString("key_user_pwd")
        addClickEvent()
        edit_pwd_old.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Clears the error tip left by a rejected old password as soon as the user edits
                // that field.
                tv_pwd_tip.text = ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    private fun addClickEvent() {
        tv_confirm.setOnClickListener { verifyAndCommit() }
    }


    /**
     * 验证输入的密码并提交
     */
    private fun verifyAndCommit() {
        val oldPwd = edit_pwd_old.text.toString()
        val newPwd = edit_new_password.text.toString()
        val reNewPwd = edit_re_new_password.text.toString()
        //验证当前输入内容(设置新密码不需要验证原始密码)
        if (ifSetting) {
            // Conditions pair with messages by index; the callback treats an empty msg as every
            // check passing.
            askInvalid(
                    listOf(
                            oldPwd.isEmpty(),
                            newPwd.isEmpty(),
                            reNewPwd.isEmpty(),
                            newPwd.length < 6 || reNewPwd.length < 6 || oldPwd.length < 6,
                            newPwd.length > 20 || reNewPwd.length > 20||oldPwd.length>20,
                            newPwd != reNewPwd
                    ),
                    listOf(
                            "请输入原始密码",
                            "请输入msg新密码",
                            "请输入确认密码",
                            "密码不能小于6位",
                            "密码不能超过20位",
                            "两次输入的新密码不一致"
                    )
            ) { invalid, msg ->
                if (msg.isNotEmpty()) toast(msg)
                else {
                    // Kept because the new password is only encrypted after the old one's result
                    // returns in success.
                    pendingNewPwd = newPwd
                    isVertifyOldPwd = true
                    anotherPresenter.encryptByDES(oldPwd)
                }
            }
        } else{
            askInvalid(
                    listOf(
                            newPwd.isEmpty(),
                            reNewPwd.isEmpty(),
                            newPwd.length < 6 || reNewPwd.length < 6,
                            newPwd.length > 20 || reNewPwd.length > 20,
                            newPwd != reNewPwd
                    ),
                    listOf(
                            "请输入新密码",
                            "请输入确认密码",
                            "密码不能小于6位",
                            "密码不能超过20位",
                            "两次输入的新密码不一致"
                    )
            ) { invalid, msg ->
                if (msg.isNotEmpty()) toast(msg)
                else {
                    // Set mode has no old password, so one encryption round leads straight to the
                    // request.
                    anotherPresenter.encryptByDES(newPwd)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops presenter callbacks from reaching a destroyed screen.
        userPresenter.detachView()
        anotherPresenter.detachView()
    }

    override fun onStateChange(state: State) {
    }

    override fun getLayoutId(): Int = R.layout.activity_update_pwd

    override fun success(type: Int, data: Any) {
        when (type) {
            // Encryption result; the mode and isVertifyOldPwd decide which password the token
            // belongs to.
            10304 -> {
                val token = data as String
                if (!ifSetting) {
                    newMd5 = token
                    userPresenter.userFirstSetPassword(token)
                } else {
                    if (isVertifyOldPwd) {
                        // 旧密码加密完成后再加密新密码
                        oldMd5 = token
                        isVertifyOldPwd = false
                        // Second round: encrypts the saved new password, whose result takes the
                        // else branch below.
                        anotherPresenter.encryptByDES(pendingNewPwd)
                    } else {
                        newMd5 = token
                        // Sends the encrypted new password first and the encrypted old password
                        // second.
                        userPresenter.userModifyPassword(token, oldMd5)
                    }
                }
            }
            // First-set reply: stores the encrypted password and sets bindPwd to "1", so the next
            // visit opens in change mode.
            10010 -> {
                val genera = data as GeneralWrapper
                // 设置成功之后修改本地的密码
                Preferences.saveString("key_user_pwd", newMd5)
                Preferences.saveBindPwd("1")
                UserActionCreator.setUserPwd()
                toast("密码设置成功")
                finish()
            }
            10011 -> {
                val genera = data as GeneralWrapper
                // A false result means the old password was rejected; the screen stays open with a
                // tip, and otherwise the user is logged out.
                if (genera.data == false) {
                    tv_pwd_tip.text = "密码输入错误，请重新输入"
                } else {
                    Preferences.saveString("key_user_pwd", newMd5)
                    toast("密码修改成功,请重新登录")
                    logout()
                    finish()
                }
            }
        }
    }

    // Only String errors are shown to the user; other error data is ignored.
    override fun error(type: Int, data: Any) {
        if (data is String) {
            toast(data)
        }
    }

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UpdatePwdActivity::class.java))
        }
    }
}
