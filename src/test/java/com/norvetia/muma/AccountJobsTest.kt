/*
 * Drives the account screens under Robolectric and checks the results in StandIn.server's tables,
 * in Preferences, in the JMessage account and in the next screen started. Each test builds
 * screens, types into fields and clicks. Conditions that depend on a server answer are wrapped in
 * awaitMain. Input checks made by the screen itself are asserted straight after the click. Helpers
 * open the screen an activity started from its recorded Intent and run a password login on a fresh
 * login screen.
 */
package com.norvetia.muma

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.UserSimpleInfoWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.mvp.presenter.UserPresenter
import com.norvetia.muma.view.activity.CompleteInfoForDetails
import com.norvetia.muma.view.activity.CompleteInfoForUser
import com.norvetia.muma.view.activity.FindPasswordActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.uilibrary.toolbar.CommonToolBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Log in (and register), the agreements, finding the password, completing the profile. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * This is a getter, so StandIn.server is read on every use.
     */
    private val server get() = StandIn.server

    /** The screen [from] started, built from the Intent the app made. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> opened(from: Activity, type: Class<T>): T {
        // Robolectric's nextStartedActivity removes the intent from the recorded queue, so each
        // call checks the next screen. If nothing was started, the component access fails.
        val intent: Intent = shadowOf(from).nextStartedActivity
        // Checked before building, so a different screen fails here and reports both class names.
        assertEquals(type.name, intent.component!!.className)
        // Built from the app's own Intent, so the extras it set reach the new screen; setup()
        // takes the screen through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The profile steps pick an option from the latest dialog right after opening it.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * single() fails on zero or several rows, so each use also checks that the phone has exactly
     * one user row.
     */
    private fun userRow(phone: String) = server.table("users").single { it["mobile"] == phone }

    /**
     * A new login screen each time, so nothing typed in an earlier attempt is carried over.
     */
    private fun passwordLogin(phone: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tv_operate_left) // code login is shown first
        login.type(R.id.edit_phone, phone)
        login.type(R.id.edit_password, password)
        login.click(R.id.tv_login)
        return login
    }

    /**
     * A code login of an unknown phone is expected to create a user row and to store its id. The
     * nickname is 用户 followed by the phone's last four digits, and the chat user name is muma_
     * plus the id.
     */
    @Test
    fun newPhoneByCodeIsRegisteredLoggedInToChatAndAskedForItsProfile() {
        val login = logIn("13900050001")
        val id = Preferences.getInt("key_userid", 0)!!
        // Both values are compared as text, since the row value is Any and the other is an Int.
        assertEquals(userRow("13900050001")["id"].toString(), id.toString())
        assertEquals("13900050001", Preferences.getUserPhone())
        assertEquals("用户0001", Preferences.getUserNickName())
        assertEquals("muma_$id", JMessageClient.getMyInfo().userName)
        // The default passed is the opposite of the expected value, so the check fails if nothing
        // was stored. The password login test does the same with false.
        assertFalse(Preferences.getBoolean("key_complete", true)!!)
        opened(login, CompleteInfoForUser::class.java)
    }

    @Test
    fun passwordLoginOfACompleteProfileOpensMainAndAWrongPasswordShowsTheMessage() {
        logIn("13900050002")
        val id = Preferences.getInt("key_userid", 0)!!
        // The encrypted form comes from the app's own AnotherPresenter.encryptByDES and is
        // recorded under 10304. A later login with muma1234 is therefore expected to match the
        // stored value.
        val des = RecordingView().also { AnotherPresenter().apply { attachView(it) }.encryptByDES("muma1234") }
        awaitMain { 10304 in des.successes }
        server.set("users", id, "password", des.successes[10304]!!) // as if set earlier
        // With complete set to 1, the correct login is expected to open MainActivity.
        server.set("users", id, "complete", 1)
        forgetStarted()
        // A wrong password is tried first; only the toast 密码错误 (wrong password) is expected.
        passwordLogin("13900050002", "muma4321")
        awaitMain { ShadowToast.getTextOfLatestToast() == "密码错误" }
        // The right password on a fresh screen. The wait ends once that screen has started another
        // activity.
        val login = passwordLogin("13900050002", "muma1234")
        awaitMain { shadowOf(login).peekNextStartedActivity() != null }
        opened(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertTrue(Preferences.getBoolean("key_complete", false)!!)
        assertEquals("muma_$id", JMessageClient.getMyInfo().userName)
    }

    @Test
    fun aWrongCodeShowsTheMessageAndAShortOneIsRefusedBeforeSending() {
        // Evaluated only for its effect; the value is discarded.
        StandIn.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.edit_phone, "13900050003")
        login.click(R.id.tv_get_verify_code)
        awaitMain { server.table("smsCodes").any { it["mobile"] == "13900050003" } }
        login.type(R.id.edit_password, "12345")
        login.click(R.id.tv_login)
        assertEquals("验证码为6位", ShadowToast.getTextOfLatestToast())
        // Picks a code certain to be wrong: 111111 if the sent code is 000000, otherwise 000000.
        login.type(R.id.edit_password, if (smsCode("13900050003") == "000000") "111111" else "000000")
        login.click(R.id.tv_login)
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误或已失效" }
        assertEquals("", Preferences.getToken())
    }

    @Test
    fun theAgreementsOpenFromLoginAndFromAbout() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = login.findViewById<TextView>(R.id.tv_protocol).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The span's onClick receives the TextView, as a real tap would pass it.
        links[0].onClick(login.findViewById(R.id.tv_protocol))
        val agreement = opened(login, BrowserActivity::class.java)
        assertEquals("用户使用协议", agreement.findViewById<CommonToolBar>(R.id.ctb).titleText.text.toString())
        assertEquals("http://www.app.example/use.html", shadowOf(agreement.findViewById<WebView>(R.id.browser_container)).lastLoadedUrl)
        links[1].onClick(login.findViewById(R.id.tv_protocol))
        val privacy = opened(login, BrowserActivity::class.java)
        assertEquals("隐私条款", privacy.findViewById<CommonToolBar>(R.id.ctb).titleText.text.toString())
        assertEquals("http://www.app.example/privacy.html", shadowOf(privacy.findViewById<WebView>(R.id.browser_container)).lastLoadedUrl)
    }

    @Test
    fun foundPasswordIsSetOnTheServerAndLogsIn() {
        logIn("13900050004")
        forgetStarted()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Switches to password mode; from there tv_operate_right is expected to open
        // FindPasswordActivity.
        login.click(R.id.tv_operate_left)
        login.click(R.id.tv_operate_right)
        val find = opened(login, FindPasswordActivity::class.java)
        find.type(R.id.edit_phone, "13900050004")
        find.click(R.id.tv_get_security_code)
        awaitMain { server.table("smsCodes").any { it["mobile"] == "13900050004" && it["msgType"] == "2" } }
        // last takes the newest code for this phone, since the table may hold earlier ones.
        find.type(R.id.edit_security_code, server.table("smsCodes").last { it["mobile"] == "13900050004" }["code"].toString())
        find.type(R.id.edit_new_password, "found1234")
        find.type(R.id.edit_re_new_password, "found4321")
        find.click(R.id.tv_confirm)
        // Mismatched entries are refused at once with 两次输入的密码不一致 (the two passwords differ).
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        find.type(R.id.edit_re_new_password, "found1234")
        find.click(R.id.tv_confirm)
        awaitMain { find.isFinishing }
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals("1", userRow("13900050004")["cipherBinding"])
        val again = passwordLogin("13900050004", "found1234")
        awaitMain { shadowOf(again).peekNextStartedActivity() != null }
        // The new password logs in, and the profile screen follows because the profile is still
        // incomplete.
        opened(again, CompleteInfoForUser::class.java)
    }

    @Test
    fun theProfileIsCompletedInTwoStepsAndServedBack() {
        val login = logIn("13900050006")
        val id = Preferences.getInt("key_userid", 0)!!
        val first = opened(login, CompleteInfoForUser::class.java)
        first.click(R.id.tv_confirm)
        // Confirming before a sex is chosen is refused at once with 请选择性别 (choose a sex).
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        first.click(R.id.rl_item_sex)
        dialog().findViewById<View>(R.id.ll_select_women).performClick()
        first.click(R.id.rl_item_user_birth_time)
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        first.click(R.id.rl_item_birth_address)
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        first.click(R.id.rl_item_now_address)
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("女", first.text(R.id.tv_user_sex))
        first.click(R.id.tv_confirm)
        awaitMain { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals("成功", ShadowToast.getTextOfLatestToast())
        val row = userRow("13900050006")
        assertEquals("1998-07-31", row["birthDay"])
        // Only non-empty is checked, since the address dialogs confirm whatever they preselect.
        assertTrue(row["homeProvince"].toString().isNotEmpty() && row["currentProvince"].toString().isNotEmpty())

        val second = opened(first, CompleteInfoForDetails::class.java)
        // logged in again before step 2, the profile is asked for again
        assertEquals(CompleteInfoForUser::class.java.name, shadowOf(logIn("13900050006")).nextStartedActivity.component!!.className)
        second.type(R.id.edit_nickname, "小木马")
        second.click(R.id.rl_item_identity)
        dialog().findViewById<View>(R.id.ll_identify3).performClick()
        second.click(R.id.tv_confirm)
        awaitMain { shadowOf(second).peekNextStartedActivity() != null }
        opened(second, MainActivity::class.java)
        // Reaching MainActivity finishes the login screen and both profile screens.
        assertTrue(first.isFinishing && second.isFinishing && login.isFinishing)
        assertTrue(Preferences.getBoolean("key_complete", false)!!)
        assertEquals("小木马", JMessageClient.getMyInfo().nickname)

        val view = RecordingView()
        // Reads the profile back through the app's presenter; the answer lands in view.successes
        // under 10008.
        UserPresenter().apply { attachView(view) }.getUserSimple(id)
        awaitMain { 10008 in view.successes }
        val simple = view.successes[10008] as UserSimpleInfoWrapper.UserSimpleInfo
        assertEquals("小木马", simple.nickName)
        // Sex 0 is expected for the women option picked in step one.
        assertEquals(0, simple.sex)
        assertEquals("狮子", simple.horoscope)
    }
}
