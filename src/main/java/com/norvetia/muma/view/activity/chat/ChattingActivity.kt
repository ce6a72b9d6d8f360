/*
 * Runs a one-to-one chat over JMessage. parseIntent reads the partner account, nickname and
 * greeting flag. initViews opens the conversation, loads its history into the list behind the
 * adapter, wires text, image and voice sending, and registers for incoming events. Every outgoing
 * message goes through send, which shows it at once and redraws when the send result arrives,
 * while the partner's messages arrive through onEventMainThread. Images and voices play from a
 * local path or are downloaded first, and onDestroy unregisters, frees the player and clears the
 * unread count.
 */
package com.norvetia.muma.view.activity.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.DownloadCompletionCallback
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.content.VoiceContent
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.api.BasicCallback
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.extension.toast
import com.norvetia.muma.view.activity.ImageWatcherActivity
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.adapter.ChattingAdapter
import kotlinx.android.synthetic.main.activity_chatting.*
import java.io.File

/**
 * One single chat over JMessage: text, image and voice. userName is the partner's IM account
 * ("muma_<id>"), nickName the title. showDefaultMsg sends a greeting once the order was accepted.
 */
class ChattingActivity : BaseActivity() {

    companion object {
        /**
         * showDefaultMsg defaults to false, so callers pass it only when a greeting is wanted.
         */
        fun start(context: Context, userName: String, nickName: String, showDefaultMsg: Boolean = false) {
            Intent(context, ChattingActivity::class.java).apply {
                putExtra("userName", userName)
                putExtra("nickName", nickName)
                putExtra("showDefaultMsg", showDefaultMsg)
                context.startActivity(this)
            }
        }
    }

    private var userName = ""
    private var nickName = ""
    private var showDefaultMsg = false
    /**
     * Set in initViews; send, the event handler and onDestroy all rely on initViews having run.
     */
    private lateinit var conversation: Conversation
    /**
     * The adapter gets this same list, so adding to it and notifying is how rows appear.
     */
    private val messages = mutableListOf<Message>()
    private lateinit var chattingAdapter: ChattingAdapter
    /**
     * At most one player is held; play releases the previous one before making another.
     */
    private var player: MediaPlayer? = null

    override fun parseIntent() {
        super.parseIntent()
        // Missing extras become empty strings rather than null.
        userName = intent.getStringExtra("userName") ?: ""
        nickName = intent.getStringExtra("nickName") ?: ""
        showDefaultMsg = intent.getBooleanExtra("showDefaultMsg", false)
    }

    override fun getLayoutId(): Int = R.layout.activity_chatting

    override fun onStateChange(state: State) {
    }

    override fun initViews() {
        ctb.setTitle(nickName, 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20) { finish() }

        // An existing local conversation is reused, otherwise one is created, so a first chat also
        // works.
        conversation = JMessageClient.getSingleConversation(userName) ?: Conversation.createSingleConversation(userName)
        // A new conversation may have no messages (null), and then the list starts empty.
        conversation.allMessage?.let { messages.addAll(it) }
        conversation.resetUnreadCount()

        chattingAdapter = ChattingAdapter(this, messages, userName, { openImage(it) }, { playVoice(it) })
        // stackFromEnd keeps a short history at the bottom, next to the input.
        rcv_chat.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        rcv_chat.adapter = chattingAdapter

        // The recording is sent as soon as it is confirmed; a new path keeps the next take apart.
        audioPanel.create(this, { path, duration ->
            send(VoiceContent(File(path), duration))
            audioPanel.resetPath()
            audioPanel.gone()
        }, {})

        tv_send.setOnClickListener {
            val text = edit_msg.text.toString()
            // Whitespace-only input is not sent, but the text is sent untrimmed.
            if (text.trim().isNotEmpty()) {
                send(TextContent(text))
                edit_msg.setText("")
            }
        }
        // Request code 6001 is matched again in onActivityResult.
        tv_image.setOnClickListener { ImagePickerActivity.start(this, 6001, 1) }
        tv_voice.setOnClickListener {
            requestRuntimePermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : GrantedResult() {
                override fun onGranted(context: Context) {
                    audioPanel.shouldVisible(audioPanel.visibility != View.VISIBLE)
                }
            })
        }

        // Registration lets MessageEvent reach onEventMainThread; onDestroy unregisters.
        JMessageClient.registerEventReceiver(this)
        if (showDefaultMsg) {
            send(TextContent("您好，我已接单，请问有什么可以帮您？"))
            // Removing the extra means a later read of this intent no longer asks for the
            // greeting.
            intent.removeExtra("showDefaultMsg")
        }
    }

    private fun send(content: MessageContent) {
        val message = conversation.createSendMessage(content)
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) {
                // Code 0 means sent; any other code shows the error text, and either way the list
                // redraws so the row shows its final state.
                if (code != 0) toast("发送失败：$msg")
                chattingAdapter.notifyDataSetChanged()
            }
        })
        JMessageClient.sendMessage(message)
        // The message is added before its result arrives, so it shows at once.
        addMessage(message)
    }

    private fun addMessage(message: Message) {
        messages.add(message)
        // With 5 messages the new one is at index 4, which is both inserted and scrolled to.
        chattingAdapter.notifyItemInserted(messages.size - 1)
        rcv_chat.scrollToPosition(messages.size - 1)
    }

    /**
     * New messages from the partner while this chat is open; they count as read.
     */
    fun onEventMainThread(event: MessageEvent) {
        val message = event.message
        // Events from other senders are ignored here.
        if (message.fromID == userName) {
            addMessage(message)
            conversation.resetUnreadCount()
        }
    }

    private fun openImage(position: Int) {
        val message = messages[position]
        val content = message.content as ImageContent
        // With no local path the original is downloaded first; if no file comes back, nothing
        // opens.
        if (content.localPath != null) {
            ImageWatcherActivity.start(this, arrayListOf(content.localPath), 0)
        } else {
            content.downloadOriginImage(message, object : DownloadCompletionCallback() {
                override fun onComplete(code: Int, msg: String?, file: File?) {
                    if (file != null) ImageWatcherActivity.start(this@ChattingActivity, arrayListOf(file.path), 0)
                }
            })
        }
    }

    private fun playVoice(position: Int) {
        val message = messages[position]
        val content = message.content as VoiceContent
        if (content.localPath != null) {
            play(content.localPath)
        } else {
            content.downloadVoiceFile(message, object : DownloadCompletionCallback() {
                override fun onComplete(code: Int, msg: String?, file: File?) {
                    if (file != null) play(file.path)
                }
            })
        }
    }

    private fun play(path: String) {
        player?.release()
        player = MediaPlayer().apply {
            // A failed load shows a toast, and the failed player is still kept until the next
            // release.
            try {
                setDataSource(path)
                prepare()
                start()
            } catch (e: Exception) {
                toast("语音播放失败")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6001 && resultCode == Activity.RESULT_OK) {
            // Each picked path is sent as its own image message.
            data?.getStringArrayListExtra("images")?.forEach { send(ImageContent(File(it))) }
        }
    }

    override fun onDestroy() {
        JMessageClient.unRegisterEventReceiver(this)
        player?.release()
        player = null
        // Reset again so messages that arrived while the chat was open don't count as unread.
        conversation.resetUnreadCount()
        super.onDestroy()
    }
}
