/*
 * Drives the chat, wallet, interaction and message-centre screens under Robolectric against
 * StandIn.server and JMessageClient. Within one test, member(phone) is called more than once to
 * act as different accounts. me() reads the stored id on each call, so it follows whichever
 * account the preferences hold. Screens are reached by clicking rows of the user's own page, by
 * started, or by clicking a view and taking the activity it opened. Fragments with no screen of
 * their own are hosted on a bare AppCompatActivity. Each test checks both what the rows show and
 * what the server's tables hold.
 */
package com.norvetia.muma

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.event.NotificationClickEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.InProcessStore
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.data.entity.CommentBean
import com.norvetia.muma.data.entity.CommentContent
import com.norvetia.muma.data.entity.VoteParams
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.presenter.AugursPresenter
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.MsgActivity
import com.norvetia.muma.view.activity.MyInteractionActivity
import com.norvetia.muma.view.activity.MyReceiveLikeActivity
import com.norvetia.muma.view.activity.MyReceiverEvaluateActivity
import com.norvetia.muma.view.activity.NoticeActivity
import com.norvetia.muma.view.activity.augur.CashActivity
import com.norvetia.muma.view.activity.augur.MyIncomeActivity
import com.norvetia.muma.view.activity.chat.ChattingActivity
import com.norvetia.muma.view.activity.fortuneteller.BillPaySuccessActivity
import com.norvetia.muma.view.activity.orders.OrdersDetailActivity
import com.norvetia.muma.view.fragment.Dao1Fragment
import com.norvetia.muma.view.fragment.Dao2Fragment
import com.norvetia.muma.view.fragment.IncomeDetailFragment
import com.norvetia.muma.view.fragment.MInteractionCommentFragment
import com.norvetia.muma.view.fragment.MInteractionLikeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Chat, a teller's income and cash-out, interactions, likes and comments received, the message centre. */
@RunWith(RobolectricTestRunner::class)
class ChatMessageJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * Read on each call, so after another member call it returns that account's id.
     */
    private fun me() = Preferences.getInt("key_userid", 0)!!

    /**
     * Likes and comments talkId as the current account, through square under 10126 for the vote
     * and 10121 for the comment.
     */
    private fun likeAndComment(talkId: Int, text: String) {
        square(10126) { insertVote(VoteParams(VoteParams.VoteInfo(5, "$talkId", "${me()}", "1"))) }
        square(10121) { insertComment(CommentContent(CommentBean(text, "", "", "${me()}", talkId, 5, 4), listOf())) }
    }

    /** The screen a row of my page opens. */
    private fun <T : Activity> fromMine(id: Int): T {
        // Clicks the row id on the user's own page and returns the activity that click started,
        // cast to the caller's T.
        val mine = mine()
        return opened(mine.requireActivity()) { mine.requireView().findViewById<View>(id).performClick() }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun <F : Fragment> hosted(fragment: F): F {
        // A bare AppCompatActivity hosts fragments that have no screen of their own, such as
        // Dao1Fragment and Dao2Fragment.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so requireView() works on the returned fragment.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Gives the logged-in user a chat nickname and avatar, as the profile screens do. */
    private fun chatProfile(nickName: String) {
        // Sets the nickname on the local UserInfo; updateMyInfo below sends it.
        val info = JMessageClient.getMyInfo().apply { nickname = nickName }
        // Writes a one-byte avatar file under Config.PIC, creating the folder first.
        val avatar = File(Config.PIC).apply { mkdirs() }.resolve("avatar-$nickName.png").apply { writeBytes(byteArrayOf(1)) }
        // Both callbacks count an answer whatever the code, and the wait ends when both updates
        // have answered.
        var answers = 0
        val done = object : BasicCallback() {
            override fun gotResult(code: Int, msg: String?) { answers++ }
        }
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, info, done)
        JMessageClient.updateUserAvatar(avatar, done)
        awaitMain { answers == 2 }
    }

    /**
     * One account sends text, a picture and a voice recording. The partner then sees one
     * conversation with three unread messages and opens it. A reply delivered while the chat is
     * open shows at once and does not raise the unread count.
     */
    @Test
    fun chatFromThePaySuccessScreenReachesThePartnersConversation() {
        val partner = member("13900090101")
        val me = member("13900090102")
        chatProfile("小明")
        // the partner chosen on the teller's page
        Preferences.saveString("key_communication_id", "muma_$partner")
        Preferences.saveString("key_communication_name", "用户0101")
        val paid: BillPaySuccessActivity = started { BillPaySuccessActivity.start(it) }
        // The contact button opens ChattingActivity with the partner saved in Preferences above.
        val chat: ChattingActivity = opened(paid) { paid.findViewById<View>(R.id.btn_bill_contact).performClick() }
        val rcv = chat.findViewById<RecyclerView>(R.id.rcv_chat)

        chat.findViewById<EditText>(R.id.edit_msg).setText("你好")
        chat.findViewById<View>(R.id.tv_send).performClick()
        // a picture from the picker
        drain(chat)
        chat.findViewById<View>(R.id.tv_image).performClick()
        // The picture picker is started for a result; its Intent is answered below.
        val picker = shadowOf(chat).nextStartedActivityForResult
        val picture = File(Config.PIC).resolve("chat.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the picker with RESULT_OK and an images list holding the file's path.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("images", arrayListOf(picture.path)))
        // a recording from the voice panel
        chat.findViewById<View>(R.id.tv_voice).performClick()
        // The voice panel needs a permission, granted here as a user would grant it.
        grantLastPermissionRequest(chat)
        val panel = chat.findViewById<View>(R.id.audioPanel)
        assertEquals(View.VISIBLE, panel.visibility)
        panel.findViewById<View>(R.id.ll_click_recode).performClick()
        // Lets 300 ms of recording pass before the pause.
        Thread.sleep(300)
        panel.findViewById<View>(R.id.ll_click_recode_pause).performClick()
        panel.findViewById<View>(R.id.ll_click_recode_over).performClick()
        panel.findViewById<View>(R.id.tv_send_audio).performClick()
        // Waits until the text, picture and voice rows all show.
        awaitMain { rcv.rowsWith(R.id.item_content).size == 3 }
        // Sending the recording hides the voice panel again.
        assertEquals(View.GONE, panel.visibility)
        // The conversation holds the messages in sending order: text, image, voice.
        assertEquals(listOf("text", "image", "voice"), JMessageClient.getSingleConversation("muma_$partner").allMessage.map { it.contentType.name })

        // the partner logs in: the conversation is in the message centre, with three unread
        member("13900090101")
        val centre: MsgActivity = fromMine(R.id.layout_msg)
        val conversations = centre.findViewById<RecyclerView>(R.id.rcv_conversation)
        val row = conversations.rows().single()
        // The row shows the sender's chat nickname from chatProfile, the unread count 3 and the
        // last message, a voice shown as [语音].
        assertEquals("小明", row.text(R.id.item_name))
        assertEquals("3", row.text(R.id.item_count))
        assertEquals("[语音]", row.text(R.id.item_text))
        val reply: ChattingActivity = opened(centre) { row.performClick() }
        val lines = reply.findViewById<RecyclerView>(R.id.rcv_chat)
        // All three rows are expected to share view type 1 on the receiving side.
        assertEquals(listOf(1, 1, 1), (0 until 3).map { lines.adapter!!.getItemViewType(it) })
        assertEquals("你好", lines.rows().first().text(R.id.item_content))
        // A lambda, so the count is read again at each check.
        val unread = { JMessageClient.getSingleConversation("muma_$me").unReadMsgCnt }
        // Opening the conversation marks its three messages read.
        assertEquals(0, unread())
        // an answer from the other phone shows in the open chat at once and is read
        InProcessStore.deliver("muma_$me", "muma_$partner", TextContent("还在吗"))
        // Checked without waiting: the delivered text is already the last row, and the count stays
        // 0 because the chat is open.
        assertEquals("还在吗", lines.rows().last().text(R.id.item_content))
        assertEquals(0, unread())
    }

    /**
     * The second account sends a message to the first, then the first logs in. Posting a
     * NotificationClickEvent for that message while MainActivity is open is expected to start
     * ChattingActivity showing only that message.
     */
    @Test
    fun aTappedNotificationOpensTheChatWithItsSender() {
        val partner = member("13900090103")
        member("13900090104")
        chatProfile("小红")
        val message = Conversation.createSingleConversation("muma_$partner").createSendMessage(TextContent("在吗"))
        JMessageClient.sendMessage(message)
        member("13900090103")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        drain(main)
        InProcessStore.post(NotificationClickEvent(message))
        // The click event makes MainActivity start ChattingActivity; that Intent is opened below.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChattingActivity::class.java.name, intent.component!!.className)
        val chat = open<ChattingActivity>(intent)
        assertEquals("在吗", chat.findViewById<RecyclerView>(R.id.rcv_chat).rows().single().text(R.id.item_content))
    }

    /**
     * Without chatProfile, the account has no chat nickname or avatar. The contact button is then
     * expected to show the dialog 个人信息不完整，是否去完善个人信息？ (profile incomplete, complete it now?)
     * instead of opening a chat.
     */
    @Test
    fun withoutAChatProfileTheChatAsksToCompleteIt() {
        member("13900090105")
        val paid: BillPaySuccessActivity = started { BillPaySuccessActivity.start(it) }
        drain(paid)
        paid.findViewById<View>(R.id.btn_bill_contact).performClick()
        assertEquals("个人信息不完整，是否去完善个人信息？", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        // Nothing was started: nextStartedActivity is null.
        assertEquals(null, shadowOf(paid).nextStartedActivity)
    }

    /** A teller approved by the operators, with [income] settled into the wallet. */
    private fun teller(phone: String, income: String): Int {
        // Adds a rules row with status 1 and a walletJnl income row whose three money fields all
        // equal income; the income screens read these.
        val id = member(phone)
        StandIn.server.insert("rules", mapOf("userId" to id, "status" to 1, "ruleContent" to "1", "sort" to 1, "online" to 1, "remark" to "卜者"))
        StandIn.server.insert("walletJnl", mapOf("userId" to id, "payNo" to "S$id", "name" to "情感·文字", "changeType" to 1, "changeStatus" to "收入",
            "changeMoney" to income, "changeAmount" to income, "totalMoney" to income, "finishStatus" to 1, "remark" to "订单收入"))
        return id
    }

    /**
     * A 300.00 income is shown, then cashed out in full with a 1.80 fee. The journal gains a row
     * of 300.00 requested and 298.20 paid (300.00 − 1.80). Afterwards the balance reads 0.00 while
     * the total income stays 300.00.
     */
    @Test
    fun tellersIncomeJournalAndCashOut() {
        val me = teller("13900090111", "300.00")
        val income: MyIncomeActivity = fromMine(R.id.layout_income)
        // tv_total_money holds the balance and is filled only after the server answers.
        awaitMain { income.window.decorView.text(R.id.tv_total_money) == "300.00" }
        assertEquals("累计收入 ¥300.00", income.window.decorView.text(R.id.tv_income))
        // The first IncomeDetailFragment is used as the list of all entries.
        val all = income.supportFragmentManager.fragments.filterIsInstance<IncomeDetailFragment>().first()
        awaitMain { all.requireView().findViewById<RecyclerView>(R.id.rcv).rowsWith(R.id.item_time).size == 1 }
        val settled = all.requireView().findViewById<RecyclerView>(R.id.rcv).rowsWith(R.id.item_time).single()
        assertEquals("情感·文字", settled.text(R.id.item_name))
        // A settled income shows no state label; the cash-out row below shows one.
        assertTrue(!settled.findViewById<View>(R.id.item_state).isShown)

        val cash: CashActivity = opened(income) { income.findViewById<View>(R.id.btn_cash).performClick() }
        awaitMain { cash.window.decorView.text(R.id.tv_income) == "账户余额 ¥300.00" }
        // Fills the amount with the whole balance, as the 300.00 in the journal below confirms.
        cash.findViewById<View>(R.id.btn_income_all).performClick()
        cash.findViewById<EditText>(R.id.edit_account).setText("me@alipay.example")
        cash.findViewById<EditText>(R.id.edit_name).setText("张三")
        assertTrue(!cash.findViewById<View>(R.id.tv_cash_total).isShown) // the amounts stand in the confirmation
        cash.findViewById<View>(R.id.btn_submit).performClick()
        awaitMain { cash.findViewById<View>(R.id.layout_tip).visibility == View.VISIBLE }
        // The confirmation shows the amount after the 1.80 fee.
        assertTrue(cash.window.decorView.text(R.id.tv_cash_real).endsWith("(手续费1.80元)") && cash.findViewById<View>(R.id.tv_cash_real).isShown)
        cash.findViewById<View>(R.id.btn_tip_confirm).performClick()
        awaitMain { cash.findViewById<View>(R.id.layout_dialog).visibility == View.VISIBLE }
        // The newest journal row of this teller is the cash-out.
        val jnl = StandIn.server.table("walletJnl").last { it["userId"].toString() == "$me" }
        // changeType 2 for the cash-out, 300.00 requested and 298.20 after the fee.
        assertEquals(listOf("2", "300.00", "298.20", "me@alipay.example"), listOf(jnl["changeType"], jnl["changeMoney"], jnl["changeAmount"], jnl["account"]).map { it.toString() })
        val after: MyIncomeActivity = fromMine(R.id.layout_income)
        awaitMain { after.window.decorView.text(R.id.tv_income) == "累计收入 ¥300.00" }
        // Balance 0.00 after the cash-out, while the total income checked above is unchanged.
        assertEquals("0.00", after.window.decorView.text(R.id.tv_total_money))
        val afterList = after.supportFragmentManager.fragments.filterIsInstance<IncomeDetailFragment>().first().requireView().findViewById<RecyclerView>(R.id.rcv)
        awaitMain { afterList.rowsWith(R.id.item_time).size == 2 }
        // The 提现 (cash-out) row shows item_state, unlike the settled income.
        assertTrue(afterList.rowsWith(R.id.item_time).single { it.text(R.id.item_name) == "提现" }.findViewById<View>(R.id.item_state).isShown)
    }

    /**
     * 99.5 is below the 100 minimum, so the screen refuses at once with 提现金额应不少于100元 (at least 100
     * yuan) and the confirmation layout stays GONE.
     */
    @Test
    fun aCashOutUnderOneHundredIsRefused() {
        teller("13900090112", "300.00")
        val cash: CashActivity = started { CashActivity.start(it) }
        cash.findViewById<EditText>(R.id.edit_account).setText("me@alipay.example")
        cash.findViewById<EditText>(R.id.edit_name).setText("张三")
        cash.findViewById<EditText>(R.id.edit_money).setText("99.5")
        cash.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("提现金额应不少于100元", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, cash.findViewById<View>(R.id.layout_tip).visibility)
    }

    /**
     * One account posts two talks. Another likes the first, comments on the second, and opens its
     * interactions. Each list then has one row: the like row names the talk's author and the
     * comment row names the commenter.
     */
    @Test
    fun myInteractionsListTheTalksILikedAndCommented() {
        member("13900090121")
        val liked = post("点赞这条")
        val commented = post("评论这条")
        member("13900090122")
        square(10126) { insertVote(VoteParams(VoteParams.VoteInfo(5, "$liked", "${me()}", "1"))) }
        square(10121) { insertComment(CommentContent(CommentBean("写得好", "", "", "${me()}", commented, 5, 4), listOf())) }
        val screen: MyInteractionActivity = started { MyInteractionActivity.start(it) }
        val likes = screen.supportFragmentManager.fragments.filterIsInstance<MInteractionLikeFragment>().single().requireView().findViewById<RecyclerView>(R.id.rcv)
        val comments = screen.supportFragmentManager.fragments.filterIsInstance<MInteractionCommentFragment>().single().requireView().findViewById<RecyclerView>(R.id.rcv)
        // The two lists load separately, so the wait covers both.
        awaitMain { likes.rowsWith(R.id.tv_nickname).size == 1 && comments.rowsWith(R.id.tv_commenter_nick_name).size == 1 }
        assertEquals("用户0121", likes.rowsWith(R.id.tv_nickname).single().text(R.id.tv_nickname))
        assertEquals("用户0122", comments.rowsWith(R.id.tv_commenter_nick_name).single().text(R.id.tv_commenter_nick_name))
    }

    /**
     * The author's message centre leads to the like and the comment received from the second
     * account.
     */
    @Test
    fun likesAndCommentsReceivedOpenFromTheMessageCentre() {
        member("13900090131")
        val talk = post("等你来评")
        member("13900090132")
        likeAndComment(talk, "沙发")
        // Back as the author, who has received the like and the comment.
        member("13900090131")
        val centre: MsgActivity = fromMine(R.id.layout_msg)
        val likes: MyReceiveLikeActivity = opened(centre) { centre.findViewById<View>(R.id.tv_receive_like).performClick() }
        val likeRows = likes.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { likeRows.rowsWith(R.id.tv_name).size == 1 }
        assertEquals("用户0132", likeRows.rowsWith(R.id.tv_name).single().text(R.id.tv_name))
        val replies: MyReceiverEvaluateActivity = opened(centre) { centre.findViewById<View>(R.id.tv_receive_evaluate).performClick() }
        val replyRows = replies.findViewById<RecyclerView>(R.id.rcv)
        awaitMain { replyRows.rowsWith(R.id.tv_comment_content).size == 1 }
        // The row's text has a trailing space after the comment.
        assertEquals("沙发 ", replyRows.rowsWith(R.id.tv_comment_content).single().text(R.id.tv_comment_content))
        // the same lists as fragments (no screen holds them)
        val dao1 = hosted(Dao1Fragment()).requireView().findViewById<RecyclerView>(R.id.rcv)
        val dao2 = hosted(Dao2Fragment()).requireView().findViewById<RecyclerView>(R.id.rcv)
        // Each hosted list also shows the one like or comment.
        awaitMain { dao1.rowsWith(R.id.tv_name).size == 1 && dao2.rowsWith(R.id.tv_comment_content).size == 1 }
    }

    /**
     * Creates and pays an order through AugursPresenter as this account. The message centre then
     * lists four notice types, and the order type mentions 已支付 (paid). Its notice opens the order,
     * and the order's chat button opens a chat.
     */
    @Test
    fun messageCentreListsNoticeTypesAndAnOrderNoticeOpensTheOrder() {
        member("13900090141")
        chatProfile("小青")
        val augurs = AugursPresenter()
        call(augurs, 10421, { attachView(it) }) { createOrder(3, 1, 1) }
        // The newest orders row of this account is the one just created; its id is used for the
        // payment.
        val order = StandIn.server.table("orders").last { it["userId"].toString() == "${me()}" }["id"].toString().toInt()
        call(augurs, 10423, { attachView(it) }) { createPayOrder(order, "0", true) }

        val centre: MsgActivity = fromMine(R.id.layout_msg)
        val types = centre.findViewById<RecyclerView>(R.id.rcv_msg_type)
        awaitMain { types.adapter!!.itemCount == 4 }
        // The types in order: system, interaction, order and evaluation messages. The third row is
        // the order type.
        assertEquals(listOf("系统消息", "互动消息", "订单消息", "评价消息"), types.rows().map { it.text(R.id.tv_msg_type_name) })
        assertTrue(types.rows()[2].text(R.id.tv_msg_type_description).contains("已支付"))

        val notices: NoticeActivity = opened(centre) { types.rows()[2].performClick() }
        val rcv = notices.findViewById<RecyclerView>(R.id.rcv)
        // the screen marks the notices read in a call of its own
        awaitMain { rcv.rowsWith(R.id.ll_frame_layout).size == 1 && StandIn.server.table("msgReads").any { it["userId"].toString() == "${me()}" && it["mType"].toString() == "5" } }
        // Tapping the single notice opens the order's detail; its type and orderId are checked
        // below.
        val detail = opened<Activity>(notices) { rcv.rowsWith(R.id.ll_frame_layout).single().performClick() }
        assertTrue(detail is OrdersDetailActivity)
        // The detail is for the order created above.
        assertEquals(order, detail.intent.getIntExtra("orderId", 0))
        // from the order: the paid order's chat is with its teller
        awaitMain { detail.window.decorView.text(R.id.tv_bill_num).startsWith("订单编号") }
        val chat: ChattingActivity = opened(detail) { detail.findViewById<View>(R.id.btn_fun_right).performClick() }
        assertEquals("muma_1", chat.intent.getStringExtra("userName"))
    }
}
