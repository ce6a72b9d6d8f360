/*
 * After a payment succeeds, this screen offers two buttons: one opens order management, and the
 * other opens a chat with a contact whose id and name are read from preferences. Before the chat
 * opens, the logged-in messaging user is checked. If there is no user, a dialog offers to log in
 * again. If the nickname or avatar is empty, a dialog offers profile editing instead. In every
 * failing case the method returns without creating a conversation.
 */
package com.norvetia.muma.view.activity.fortuneteller

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.util.Log
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.logout
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.UpdateUserProfileActivity
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.activity.orders.OrdersManagerActivity
import kotlinx.android.synthetic.main.activity_bill_pay_success.*

class BillPaySuccessActivity : BaseActivity() {

    companion object {
        /**
         * No extras are put on the intent, and this screen reads no intent data.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, BillPaySuccessActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_pay_success

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        ctb.setTitle("支付成功", 16f)
        addClickEvent()
    }

    private fun addClickEvent() {
        // 点击订单跳转回订单页
        btn_bill_check.setOnClickListener {
            OrdersManagerActivity.start(this)
        }
        // 跳转聊天界面
        btn_bill_contact.setOnClickListener {
            startChat()
        }
    }

    /**
     * 启动聊天界面
     */
    private fun startChat() {
        // A null result is treated as broken login state, and the user is offered logout rather
        // than a chat.
        var myInfo = JMessageClient.getMyInfo()
        if (myInfo == null) {
            AlertDialog.Builder(this)
                    .setMessage("获取用户信息异常，是否重新登录？")
                    .setPositiveButton("重新登录") { dialog, which ->
                        logout(this@BillPaySuccessActivity)
                    }
                    .setNegativeButton("取消") { dialog, which ->
                        dialog.dismiss()
                    }
                    .create().show()
            return
        } else {
            // Both nickname and avatar must be non-empty; if either is missing, the chat is not
            // opened.
            if (myInfo.nickname.isNullOrEmpty() || myInfo.avatar.isNullOrEmpty()) {
                AlertDialog.Builder(this)
                        .setMessage("个人信息不完整，是否去完善个人信息？")
                        .setPositiveButton("去完善") { dialog, which ->
                            UpdateUserProfileActivity.start(this@BillPaySuccessActivity)
                        }
                        .setNegativeButton("取消") { dialog, which ->
                            dialog.dismiss()
                        }
                        .create().show()
                return
            }
        }

        // The chat partner's id and name come from preferences stored under these keys, not from
        // this screen's intent.
        val targetId = Preferences.getString("key_communication_id")
        val targetName = Preferences.getString("key_communication_name")
        Log.d("===chat", "$targetId $targetName")
        // A single conversation with the target id is created before the chat screen is launched
        // with the same id and name.
        Conversation.createSingleConversation(targetId)
        ChattingActivity.start(this, targetId, targetName)
    }
}
