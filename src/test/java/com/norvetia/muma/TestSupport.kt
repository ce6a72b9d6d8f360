package com.norvetia.muma

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** The server stand-in, started once per Robolectric sandbox; the app's setting points at it. */
object StandIn {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("muma.base.url", it.baseUrl()) }
    }
}

/** Lets the io threads answer and the main looper run what they post, until [done] (10 s at most). */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Answers the activity's last permission request as a user who taps "allow". */
fun grantLastPermissionRequest(activity: Activity) {
    val request = shadowOf(activity).lastRequestedPermission ?: return
    shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
}

/** A presenter's view that records what reaches it. */
class RecordingView : AnotherContract.View, AugursContract.View, ConstellationContract.View,
    SquareContract.View, UserContract.View {
    val successes = mutableMapOf<Int, Any>()
    val errors = mutableMapOf<Int, Any>()
    override fun success(type: Int, data: Any) { successes[type] = data }
    override fun error(type: Int, data: Any) { errors[type] = data }
}

/** The SMS code the stand-in made for [phone] (it prints it, since no SMS can be sent). */
fun smsCode(phone: String): String =
    StandIn.server.table("smsCodes").last { it["mobile"] == phone }["code"].toString()

/**
 * Logs in through the app's login screen by phone + SMS code, as a user would, and returns the
 * screen after it. A new phone is registered by the stand-in.
 */
fun logIn(phone: String): LoginActivity {
    StandIn.server
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.edit_phone.setText(phone)
    val sent = StandIn.server.table("smsCodes").count { it["mobile"] == phone }
    login.tv_get_verify_code.performClick()
    awaitMain { StandIn.server.table("smsCodes").count { it["mobile"] == phone } > sent }
    login.edit_password.setText(smsCode(phone))
    login.tv_login.performClick()
    awaitMain { shadowOf(login).peekNextStartedActivity() != null }
    check(Preferences.getToken().isNotEmpty())
    return login
}
