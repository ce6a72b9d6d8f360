/*
 * Lets the user see or enter a six-character invitation code through AnotherPresenter. initViews
 * attaches the presenter and asks it for the code of the user id stored in Preferences. The
 * presenter answers through success or error, keyed by a numeric type. A non-empty String under
 * type 10310 fills the input, disables it and hides the confirm button. Type 10309 closes the
 * screen on success and shows a tip and toast on error. The presenter is attached in initViews and
 * detached in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.toast
import com.norvetia.muma.extension.askInvalid
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.inVisible
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.GeneralWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter

import kotlinx.android.synthetic.main.activity_invitation_code.*

class InvitationCodeActivity : BaseActivity(), AnotherContract.View {

    override fun onStateChange(state: State) {

    }

    override fun success(type: Int, data: Any) {
        when (type) {
            10310 -> {
                val invitationCode = data as String
                // An empty String leaves the input editable, so a code can still be entered and
                // confirmed.
                if (invitationCode.isNotEmpty()) {
                    tv_title.text = "已填写"
                    tv_confirm.gone()
                    passwordInputView.setText(invitationCode)
                    passwordInputView.isEnabled = false
                    passwordInputView.isFocusableInTouchMode = false
                }
            }
            10309 -> {
                val response = data as GeneralWrapper
                finish()
            }
        }

    }

    override fun error(type: Int, data: Any) {
        when (type) {
            10309 -> {
                tv_tip.text = "邀请码错误，请重新输入"
                tv_tip.visible()
                toast("邀请码错误，请重新输入")
            }
        }
    }

    private val anotherPresenter: AnotherPresenter by lazy { AnotherPresenter() }

    override fun initViews() {
        anotherPresenter.attachView(this)
        with(ctb) {
            setTitle("填写邀请码", 16F)
            setTextColor(Color.BLACK)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }
        /**点击确定*/
        tv_confirm.setOnClickListener {
            //合法性校验
            verifyAndRequest()
        }
        // Tapping the input hides the error tip that error showed.
        passwordInputView.setOnClickListener(View.OnClickListener {
            tv_tip.inVisible()
        })
        anotherPresenter.getInvitationCode(Preferences.getInt("key_userid", 0)!!)
    }

    // Passes askInvalid two checks in matching order: empty input, and length other than six. The
    // code is sent with the stored user id only when the callback reports nothing invalid;
    // otherwise the message it hands back is toasted. For example, a 4-character entry trips the
    // length check.
    private fun verifyAndRequest() {
        askInvalid(arrayListOf(passwordInputView.text == null || passwordInputView.text!!.isEmpty(), passwordInputView.text!!.length != 6),
                arrayListOf("请填写邀请码", "邀请码为6位")) { invalid, msg ->
            if (invalid) {
                toast(msg)
            } else {
                anotherPresenter.insertInvitationCode(Preferences.getInt("key_userid", 0).toString(), passwordInputView.text.toString())
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_invitation_code

    // Pairs with attachView in initViews.
    override fun onDestroy() {
        anotherPresenter.detachView()
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, InvitationCodeActivity::class.java))
        }
    }
}
