/*
 * Drives the account, logout, cache, about, invitation, feedback and blacklist screens end to end
 * under Robolectric, checking what they show, what Preferences holds and what the rows of
 * StandIn.server's tables hold afterwards. Every test starts from member(), which logs a member in
 * on MainActivity; settings() then walks from the "me" tab to SettingActivity by clicks. Each
 * click that starts a screen is followed by one opened() call, which takes the next Intent the
 * application started, so these calls must come in the order the screens were started. Answers
 * that come later are waited for with awaitMain before anything is asserted.
 */
package com.norvetia.muma

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.AboutAppInfo
import com.norvetia.muma.view.activity.AccountAndSecurityActivity
import com.norvetia.muma.view.activity.AnotherMCircleActivity
import com.norvetia.muma.view.activity.BlankListActivity
import com.norvetia.muma.view.activity.FeedbackActivity
import com.norvetia.muma.view.activity.InvitationCodeActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.SettingActivity
import com.norvetia.muma.view.activity.UpdatePhoneActivity
import com.norvetia.muma.view.activity.UpdatePwdActivity
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.muma.view.activity.general.ImagePickerActivity
import com.norvetia.muma.view.fragment.MineFragment
import com.norvetia.uilibrary.toolbar.CommonToolBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Account and security, logout, settings, invitation code, feedback, blacklist. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * A getter rather than a stored value, so StandIn.server is read each time it is used, not
     * once when the test instance is built.
     */
    private val server get() = StandIn.server

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Sets the text directly; no key events are sent, so only listeners on the text change run.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Toolbar items are found by tag within the view with id ctb; the tag values used below are
     * the ones the screens assign.
     */
    private fun Activity.barItem(tag: Int) = findViewById<CommonToolBar>(R.id.ctb).getViewByTag(tag)
    /**
     * The newest dialog shown in the process, so after one dialog opens another, this returns the
     * second.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Runs every task on the main looper that is due, including answers that were posted back to
     * it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike the shared opened(from, cls), this reads the application-wide queue of started
     * activities and builds the screen with setup(), without laying it out first.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> opened(type: Class<T>): T {
        // nextStartedActivity removes the Intent from the queue, so the next call sees the next
        // started screen; if nothing was started the value is null and the assignment to a
        // non-null Intent fails.
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * single() throws if no row, or more than one row, has that number.
     */
    private fun userRow(phone: String) = server.table("users").single { it["mobile"] == phone }

    /** A member with a complete profile, logged in, on the main screen. */
    private fun member(phone: String): MainActivity {
        // Fully qualified on purpose: a bare member(phone) would resolve to this private function
        // and call itself.
        com.norvetia.muma.member(phone)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the main screen's queued start-up work run before forgetStarted(), so that call
        // comes after anything the screen started while loading.
        idle()
        forgetStarted()
        return main
    }

    /** The settings screen, opened from the "me" tab of the main screen. */
    private fun settings(main: MainActivity): SettingActivity {
        main.onTabClicked(main.findViewById(R.id.ll_tab4))
        // Runs the fragment change the tab click queued; without it MineFragment may not be
        // attached yet and first() throws.
        idle()
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }
        // Toolbar item tag 1 on the "me" tab is the one that opens SettingActivity, as the
        // opened() check that follows confirms.
        mine.view!!.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(1).performClick()
        return opened(SettingActivity::class.java)
    }

    private fun accountAndSecurity(phone: String): AccountAndSecurityActivity {
        val setting = settings(member(phone))
        setting.click(R.id.rl_account_security)
        return opened(AccountAndSecurityActivity::class.java)
    }

    @Test
    fun newPhoneIsSavedAndShown() {
        val account = accountAndSecurity("13900050010")
        account.click(R.id.rl_update_phone)
        val update = opened(UpdatePhoneActivity::class.java)
        // The old number is masked as its first three digits, four stars and its last four:
        // 13900050010 becomes 139****0010.
        assertEquals("139****0010", update.text(R.id.tv_old_mobile))
        // Ten digits, one short, so the screen refuses it with a toast and no code is requested.
        update.type(R.id.edit_new_phone, "1390005001")
        update.click(R.id.tv_get_verify_code)
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast())
        update.type(R.id.edit_new_phone, "13900050011")
        update.click(R.id.tv_get_verify_code)
        // The code must exist on the server before smsCode() reads it, so the test waits for the
        // row.
        awaitMain { server.table("smsCodes").any { it["mobile"] == "13900050011" } }
        update.type(R.id.edit_security_code, smsCode("13900050011"))
        update.click(R.id.tv_confirm)
        awaitMain { update.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("13900050011", Preferences.getUserPhone())
        // The account screen stayed open behind the update screen and shows the new masked number
        // without being reopened.
        assertEquals("139****0011", account.text(R.id.tv_user_phone))
        assertTrue(server.table("users").any { it["mobile"] == "13900050011" })
    }

    @Test
    fun firstPasswordThenAChangeThatLogsOut() {
        val account = accountAndSecurity("13900050014")
        account.click(R.id.rl_update_pwd)
        val set = opened(UpdatePwdActivity::class.java)
        // A member with no password yet gets no old-password field.
        assertFalse(set.findViewById<View>(R.id.edit_pwd_old).isShown)
        set.type(R.id.edit_new_password, "first123")
        set.type(R.id.edit_re_new_password, "first124")
        // The mismatch of the two new passwords is caught on the screen, before anything is sent.
        set.click(R.id.tv_confirm)
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast())
        set.type(R.id.edit_re_new_password, "first123")
        set.click(R.id.tv_confirm)
        awaitMain { set.isFinishing }
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已设置", account.text(R.id.tv_is_set_pwd))
        // The column holds the string "1" here, not a number, which is why it is compared with a
        // String.
        assertEquals("1", userRow("13900050014")["cipherBinding"])

        account.click(R.id.rl_update_pwd)
        val change = opened(UpdatePwdActivity::class.java)
        // Once a password is set, the same screen asks for the old one.
        assertTrue(change.findViewById<View>(R.id.edit_pwd_old).isShown)
        change.type(R.id.edit_pwd_old, "wrong123")
        change.type(R.id.edit_new_password, "second12")
        change.type(R.id.edit_re_new_password, "second12")
        change.click(R.id.tv_confirm)
        // A wrong old password is reported in tv_pwd_tip, not by a toast, and the screen stays
        // open.
        awaitMain { change.text(R.id.tv_pwd_tip) == "密码输入错误，请重新输入" }
        change.type(R.id.edit_pwd_old, "first123")
        change.click(R.id.tv_confirm)
        awaitMain { change.isFinishing }
        assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast())
        // A successful change logs the member out: the token is emptied, the account screen
        // finishes and the login screen is started.
        assertEquals("", Preferences.getToken())
        assertTrue(account.isFinishing)
        opened(LoginActivity::class.java)
    }

    @Test
    fun overviewShowsTheMaskedPhoneAndNoPassword() {
        val account = accountAndSecurity("13900050015")
        assertEquals("139****0015", account.text(R.id.tv_user_phone))
        // A freshly made member has no password, so the label reads as not set.
        assertEquals("未设置", account.text(R.id.tv_is_set_pwd))
    }

    @Test
    fun logoutClearsTheUserAndFinishesEveryScreen() {
        val main = member("13900050016")
        // Kept before logging out, since Preferences holds an empty token afterwards and the
        // server row has to be checked by this value.
        val token = Preferences.getToken()
        val setting = settings(main)
        setting.click(R.id.tv_exit_login)
        // The confirm button lives in the dialog the exit click opened, not in the activity.
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        awaitMain { Preferences.getToken().isEmpty() }
        // The default 0 makes an absent key and a stored 0 both pass.
        assertEquals(0, Preferences.getInt("key_userid", 0))
        assertEquals("", Preferences.getUserPhone())
        assertTrue(main.isFinishing && setting.isFinishing)
        assertNull(JMessageClient.getMyInfo())
        assertTrue(server.table("tokens").none { it["token"] == token })
        opened(LoginActivity::class.java)
    }

    @Test
    fun cacheIsMeasuredAndClearedAndAboutShowsTheVersion() {
        val main = member("13900050017")
        // Two MiB of zeros in Config.TEMP, so the measured cache is at least 2 MB whatever else is
        // there.
        File(Config.TEMP, "cached.tmp").writeBytes(ByteArray(2 * 1024 * 1024))
        val setting = settings(main)
        // other tests of this JVM may have left files there too
        val before = setting.text(R.id.tv_app_cache).removeSuffix("MB").toInt()
        assertTrue(before >= 2)
        setting.click(R.id.rl_clear_cache)
        // The label is parsed the same way after clearing: with 5MB before, it must show 3MB or
        // less.
        assertTrue(setting.text(R.id.tv_app_cache).removeSuffix("MB").toInt() <= before - 2)
        assertFalse(File(Config.TEMP, "cached.tmp").exists())
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast())

        setting.click(R.id.rl_about_app)
        val about = opened(AboutAppInfo::class.java)
        assertEquals("v1.0.0", about.text(R.id.tv_app_version))
        about.click(R.id.rl_yinsi)
        val privacy = opened(BrowserActivity::class.java)
        // The privacy entry opens BrowserActivity, and the WebView's shadow records the address it
        // was last asked to load.
        assertEquals("http://www.app.example/privacy.html", shadowOf(privacy.findViewById<WebView>(R.id.browser_container)).lastLoadedUrl)
    }

    @Test
    fun invitationCodeIsCheckedBoundAndShownAfterwards() {
        val setting = settings(member("13900050018"))
        setting.click(R.id.rl_invitation_code)
        val invite = opened(InvitationCodeActivity::class.java)
        assertFalse(invite.findViewById<View>(R.id.tv_tip).isShown) // until a code is refused
        invite.type(R.id.passwordInputView, "31862")
        invite.click(R.id.tv_confirm)
        // A five-digit code is refused on the screen because codes have six digits.
        assertEquals("邀请码为6位", ShadowToast.getTextOfLatestToast())
        invite.type(R.id.passwordInputView, "000000")
        invite.click(R.id.tv_confirm)
        // Six zeros pass the length check and are refused by the server, which shows both the tip
        // line and a toast.
        awaitMain { invite.text(R.id.tv_tip) == "邀请码错误，请重新输入" }
        assertTrue(invite.findViewById<View>(R.id.tv_tip).isShown)
        assertEquals("邀请码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        // A valid code is read from another seeded member's row, so the binding links this member
        // to that one.
        val code = userRow("13800000002")["inviteCode"].toString()
        invite.type(R.id.passwordInputView, code)
        invite.click(R.id.tv_confirm)
        awaitMain { invite.isFinishing }

        setting.click(R.id.rl_invitation_code)
        val bound = opened(InvitationCodeActivity::class.java)
        // Reopened after binding, the screen loads the bound code and switches to its read-only
        // state, which the following lines check.
        awaitMain { bound.text(R.id.tv_title) == "已填写" }
        assertEquals(code, bound.text(R.id.passwordInputView))
        assertFalse(bound.findViewById<View>(R.id.passwordInputView).isEnabled)
        assertEquals(View.GONE, bound.findViewById<View>(R.id.tv_confirm).visibility)
    }

    @Test
    fun feedbackWithPhotosStoresTheirUrls() {
        val setting = settings(member("13900050019"))
        // getInt returns a nullable Int here, hence the !!; the id matches the suggestion row to
        // this member.
        val id = Preferences.getInt("key_userid", 0)!!
        setting.click(R.id.rl_feedback)
        val feedback = opened(FeedbackActivity::class.java)
        // Toolbar item tag 2 submits; with no text the screen only shows a toast.
        feedback.barItem(2).performClick()
        assertEquals("请输入想要反馈的内容", ShadowToast.getTextOfLatestToast())
        idle()
        val grid = feedback.findViewById<RecyclerView>(R.id.rcv)
        // The grid's first child is the add button, which starts ImagePickerActivity with a limit
        // of nine.
        grid.getChildAt(0).performClick()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, picker.component!!.className)
        assertEquals(9, picker.getIntExtra("maxNum", 0))
        // Two real temporary files of 100 bytes each, so the feedback screen has something to
        // upload.
        val photos = (1..2).map { n -> File.createTempFile("photo$n", ".png").apply { writeBytes(ByteArray(100) { it.toByte() }) }.path }
        // Delivers the picker's answer to the feedback screen as if ImagePickerActivity had
        // returned these paths under "images".
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("images", ArrayList(photos)))
        feedback.type(R.id.edit_feedback, "图片加载太慢")
        feedback.type(R.id.edit_phone_or_email, "13900050019")
        feedback.barItem(2).performClick()
        awaitMain { feedback.isFinishing }
        assertEquals("成功提交", ShadowToast.getTextOfLatestToast())
        // userId is compared as text because the row may hold it as a Long while the preference is
        // an Int; last() takes the newest row.
        val sug = server.table("suggestions").last { it["userId"].toString() == id.toString() }
        assertEquals("图片加载太慢", sug["content"])
        val urls = sug["images"] as List<*>
        assertEquals(2, urls.size)
        // Each stored address must match a row in the files table, so the two photos were uploaded
        // before the suggestion was stored.
        assertTrue(urls.all { url -> server.table("files").any { it["url"] == url } })
    }

    @Test
    fun blacklistAddedFromAnotherUsersPageAndRemoved() {
        val main = member("13900050020")
        val id = Preferences.getInt("key_userid", 0)!!
        // Opens the page of user 3 from the main screen, which then appears as the next started
        // activity.
        AnotherMCircleActivity.start(main, 3)
        val other = opened(AnotherMCircleActivity::class.java)
        other.barItem(2).performClick()
        // The menu dialog offers the blacklist entry; clicking it opens a confirm dialog, which
        // getLatestDialog() returns on the next line.
        dialog().findViewById<View>(R.id.ll_blank).performClick()
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "成功加入黑名单" }
        // Numbers in the table rows are Longs, so status is compared with 1L.
        assertTrue(server.table("blocks").any { it["userId"].toString() == "$id" && it["blockUserId"].toString() == "3" && it["status"] == 1L })

        val setting = settings(main)
        setting.click(R.id.rl_black_list)
        val blanks = opened(BlankListActivity::class.java)
        val list = blanks.findViewById<ViewGroup>(R.id.rcv)
        // Rows without tv_user_name, such as list headers, give null and are dropped by
        // mapNotNull; idle() first lets any pending answer bind.
        fun names(): List<String> {
            idle()
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_user_name)?.text?.toString() }
        }
        awaitMain { names() == listOf("阿木") }
        // The first child that has a delete button, so a header row at index 0 is skipped.
        list.getChildAt((0 until list.childCount).first { list.getChildAt(it).findViewById<View>(R.id.tv_delete_blank_list) != null })
            .findViewById<View>(R.id.tv_delete_blank_list).performClick()
        awaitMain { names().isEmpty() }
        // After removal no active block of this member is left, whichever user it was for.
        assertTrue(server.table("blocks").none { it["userId"].toString() == "$id" && it["status"] == 1L })
    }
}
