/*
 * Robolectric tests of the launch path: the splash screen routes to the guide or to the main
 * screen, the guide routes to login or main depending on a stored token, and the main screen shows
 * an update dialog and uploads start-up records. The tests share state through Preferences and the
 * tables of StandIn.server, with a fresh AppProcess rule for each test. Routing is checked by
 * granting the splash screen's permission request, advancing the main looper and reading the next
 * started activity, so those steps have to happen in that order.
 */
package com.norvetia.muma

import android.app.Activity
import android.os.Looper
import android.view.View
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.model.UpdateWrapper
import com.norvetia.muma.mvp.presenter.AnotherPresenter
import com.norvetia.muma.view.activity.GuideActivity
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The start, the guide, the update prompt and the start-up calls. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    @get:Rule
    val process = AppProcess()

    /**
     * Builds a splash screen, grants its last permission request and advances the main looper one
     * second so delayed routing can run. It then requires the splash to be finishing and returns
     * the class of the activity it started.
     */
    private fun splashRoute(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        grantLastPermissionRequest(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        // Turning the component's class name back into a Class lets callers compare the result
        // with ::class.java directly.
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun firstStartGoesToTheGuideAndMakesTheFoldersLaterStartsToMain() {
        // On a first start nothing has set "show_guide", so the splash goes to the guide, and the
        // app folders listed in Config must exist as directories by then.
        assertEquals(GuideActivity::class.java, splashRoute())
        listOf(Config.ROOT, Config.TEMP, Config.PHOTO, Config.AUDIO, Config.VIDEO, Config.VOICE, Config.PIC)
            .forEach { assertTrue(it, File(it).isDirectory) }
        // Storing 1 here is the same flag the guide's enter button writes (checked in
        // enterFromGuide), so the second route skips the guide.
        Preferences.saveInt("show_guide", 1)
        assertEquals(MainActivity::class.java, splashRoute())
    }

    @Test
    fun deniedPermissionStaysOnTheSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // Every permission is answered with -1, which is PackageManager.PERMISSION_DENIED.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { -1 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Drains every started intent: generateSequence stops at the first null that
        // nextStartedActivity returns.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        // Only the app's own activities count, so an intent to an activity outside the app does
        // not fail the test.
        assertTrue(started.none { it.component?.className?.startsWith("com.norvetia") == true })
        assertTrue(!splash.isFinishing)
    }

    private fun enterFromGuide(): Activity {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // The enter button stays hidden until the pager reaches index 3, the fourth page.
        assertEquals(View.GONE, guide.btn_enter.visibility)
        guide.view_pager_guide.currentItem = 3
        assertEquals(View.VISIBLE, guide.btn_enter.visibility)
        guide.btn_enter.performClick()
        assertEquals(1, Preferences.getInt("show_guide", 0))
        return guide
    }

    @Test
    fun guideEntersLoginWithoutTokenAndMainWithOne() {
        // With no user token stored the guide opens login; after a token is saved, the second
        // guide opens the main screen instead.
        assertEquals(LoginActivity::class.java.name, shadowOf(enterFromGuide()).nextStartedActivity.component!!.className)
        Preferences.saveUserToken("some-token")
        assertEquals(MainActivity::class.java.name, shadowOf(enterFromGuide()).nextStartedActivity.component!!.className)
    }

    @Test
    fun updatePromptShowsForANewerVersionAndIsForcedWhenActive() {
        // The server is referenced before MainActivity is built, so its setup is complete before
        // the screen's first requests.
        StandIn.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dialog appears after an asynchronous check, so the test waits for it rather than
        // asserting straight away.
        awaitMain { main.layout_dialog.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.image_dialog_close.visibility)
        main.image_dialog_close.performClick()
        assertEquals(View.GONE, main.layout_dialog.visibility)

        // With version 2 marked active the prompt is forced: the dialog shows but its close button
        // is hidden.
        StandIn.server.set("versions", 2, "active", 1)
        val forced = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { forced.layout_dialog.visibility == View.VISIBLE }
        assertEquals(View.GONE, forced.image_dialog_close.visibility)
    }

    @Test
    fun noPromptWhenTheAppIsCurrent() {
        StandIn.server
        val view = RecordingView()
        val presenter = AnotherPresenter().apply { attachView(view) }
        // Checking with version "1.2.0" must produce a versionStatus of 0 under key 10318, which
        // is the case where no prompt is shown.
        presenter.checkUpdate("1.2.0")
        awaitMain { 10318 in view.successes }
        assertEquals(0, (view.successes[10318] as UpdateWrapper.UpdateInfo).versionStatus)
    }

    @Test
    fun startUpPointsAreStoredOnTheServer() {
        logIn("13900000004")
        // logIn has stored the user id, and the start-up records are matched against it as a
        // string.
        val userId = Preferences.getInt("key_userid", 0).toString()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val server = StandIn.server
        // All three tables must receive a row for this user before the test moves on.
        awaitMain {
            server.table("sourcePoints").any { it["userId"].toString() == userId } &&
                server.table("userMsgs").any { it["userId"].toString() == userId } &&
                server.table("devicePoints").any { it["userId"].toString() == userId }
        }
        val point = server.table("sourcePoints").last { it["userId"].toString() == userId }
        assertEquals("13900000004", point["mobile"])
        assertEquals("1.0.0", point["appVersion"])
        // the device upload is weekly: the time of this one is kept
        awaitMain { Preferences.getLong("key_app_info", 0) as Long > 0 }
    }
}
