/*
 * Shows the message center: a list of notice categories fetched through the presenter, and a list
 * of chat conversations read from the JMessage client. initViews attaches the presenter, wires
 * both adapters and registers for IM events. onResume then asks for the categories and rebuilds
 * the conversation list, and the presenter's 10305 reply fills msgTypes. Incoming messages rebuild
 * the conversation list again through onEventMainThread. The receiver registration and the
 * presenter attachment made in initViews are undone in onDestroy.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.UserInfo
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.entity.ChatConversation
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.model.MsgTypeWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.adapter.ConversationAdapter
import com.norvetia.muma.view.adapter.MsgTypeAdapter
import kotlinx.android.synthetic.main.activity_msg.*

/**
 * 消息中心：消息分类（点开对应的通知列表）与聊天会话列表。
 */
class MsgActivity : BaseActivity(), AnotherContract.View {

    companion object {
        fun start(context: Context?) {
            // A null context is ignored, so callers holding a possibly detached context need no
            // check of their own.
            context?.startActivity(Intent(context, MsgActivity::class.java))
        }
    }

    private val anotherPresenter by lazy { AnotherPresenter() }
    // Both lists belong to this screen and are handed to the adapters by reference, so they are
    // changed in place and followed by notifyDataSetChanged rather than replaced.
    private val msgTypes = mutableListOf<MsgTypeWrapper.MessageBean>()
    private val conversations = mutableListOf<ChatConversation>()
    private lateinit var msgTypeAdapter: MsgTypeAdapter
    private lateinit var conversationAdapter: ConversationAdapter

    override fun getLayoutId(): Int = R.layout.activity_msg

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        anotherPresenter.attachView(this)
        ctb.setTitle("消息", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }

        // msgType.type is the notice type NoticeActivity lists (1 system, 4 talk, 5 order, 6 evaluation).
        msgTypeAdapter = MsgTypeAdapter(this, msgTypes) { bean -> NoticeActivity.start(this, bean.msgType.type) }
        rcv_msg_type.layoutManager = LinearLayoutManager(this)
        rcv_msg_type.adapter = msgTypeAdapter
        // The adapter leaves out the last two types: the likes and the comments received have their own rows.
        tv_receive_like.setOnClickListener { MyReceiveLikeActivity.start(this) }
        tv_receive_evaluate.setOnClickListener { MyReceiverEvaluateActivity.start(this) }

        // The callback gets an adapter position, which indexes conversations directly because the
        // adapter shows that same list.
        conversationAdapter = ConversationAdapter(this, conversations) { position ->
            val conversation = conversations[position].conversation
            ChattingActivity.start(this, conversation.targetId, conversation.title)
        }
        rcv_conversation.layoutManager = LinearLayoutManager(this)
        rcv_conversation.adapter = conversationAdapter

        // Registering makes the IM client deliver MessageEvent to the onEventMainThread method
        // below.
        JMessageClient.registerEventReceiver(this)
    }

    override fun onResume() {
        super.onResume()
        // Unread counts change after a notice list or a chat was opened.
        anotherPresenter.getMsgType(Preferences.getInt("key_userid", 0)!!)
        loadConversations()
    }

    private fun loadConversations() {
        // Clearing first means a conversation removed on the IM side also disappears here; a
        // target that is not a UserInfo is kept with a null user.
        conversations.clear()
        JMessageClient.getConversationList()?.forEach {
            conversations.add(ChatConversation(it, it.targetInfo as? UserInfo))
        }
        conversationAdapter.notifyDataSetChanged()
    }

    /**
     * A message arriving while the list is shown moves its conversation's count and last text.
     */
    fun onEventMainThread(event: MessageEvent) {
        loadConversations()
    }

    override fun success(type: Int, data: Any) {
        // The shared presenter can answer with other codes, and those are ignored on this screen.
        if (type == 10305) {
            msgTypes.clear()
            msgTypes.addAll(data as List<MsgTypeWrapper.MessageBean>)
            msgTypeAdapter.notifyDataSetChanged()
        }
    }

    override fun error(type: Int, data: Any) {
    }

    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        anotherPresenter.detachView()
        super.onDestroy()
    }
}
