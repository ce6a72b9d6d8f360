package com.norvetia.muma

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.norvetia.muma.data.entity.InsertTalk
import com.norvetia.muma.mvp.contract.AnotherContract
import com.norvetia.muma.mvp.contract.AugursContract
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.contract.UserContract
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.presenter.SquarePresenter
import com.norvetia.muma.net.RetrofitManager
import com.norvetia.muma.view.activity.LoginActivity
import com.norvetia.muma.view.activity.MainActivity
import com.norvetia.muma.view.fragment.MineFragment
import com.telradex.base.reduce.Reduce
import com.telradex.base.reduce.Store
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import server.StubServer
import java.io.File
import java.io.FileOutputStream

/** The server stand-in, started once per Robolectric sandbox; the app's setting points at it. */
object StandIn {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("muma.base.url", it.baseUrl()) }
    }
}

/**
 * One app process a test. Robolectric keeps Store.instance and the event bus across the tests of a
 * sandbox while each test makes a new App, which adds its reduces again: the newest of each kind is
 * kept, as in one app process, and the screens of earlier tests stop listening. The app's folders
 * outlive a test too (Config is made once a sandbox): they are left empty after it. The stand-in
 * runs first, since the screens call it. Answers still on their way when a test ends reach its own
 * screens before the next test begins, as they would in the app, instead of landing in the next test.
 */
class AppProcess : ExternalResource() {
    override fun before() {
        StandIn.server
        @Suppress("UNCHECKED_CAST")
        val reduces = Store::class.java.getDeclaredField("reduces").apply { isAccessible = true }.get(Store.instance) as MutableList<Reduce>
        reduces.retainAll(reduces.reversed().distinctBy { it.javaClass })
        listOf("subscriptionsByEventType", "typesBySubscriber").forEach {
            (EventBus::class.java.getDeclaredField(it).apply { isAccessible = true }.get(EventBus.getDefault()) as MutableMap<*, *>).clear()
        }
    }

    override fun after() {
        settle()
        File(Config.ROOT).walkBottomUp().filter { it.isFile }.forEach { it.delete() }
    }
}

/** Lets the app's calls on their way be answered and the main looper run what they post (5 s at most). */
fun settle() {
    @Suppress("UNCHECKED_CAST")
    val retrofit = RetrofitManager::class.java.getDeclaredField("retrofit\$delegate").apply { isAccessible = true }.get(null) as Lazy<Retrofit>
    val calls = (retrofit.value.callFactory() as OkHttpClient).dispatcher()
    val end = System.currentTimeMillis() + 5_000
    var quiet = 0
    while (quiet < 20 && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
        quiet = if (calls.runningCallsCount() > 0) 0 else quiet + 1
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
    drain(login)
    login.tv_login.performClick()
    awaitMain { shadowOf(login).peekNextStartedActivity() != null }
    check(Preferences.getToken().isNotEmpty())
    return login
}

/** What Glide was asked to show in [v]: its request's model. */
fun glideModel(v: ImageView): Any? = v.tag?.let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r) }

/** A picture in the app's photo folder, as the gallery or the camera would hand back. */
fun picture(name: String): String {
    val file = File(Config.PHOTO).apply { mkdirs() }.resolve("$name.png")
    FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}

/** Empties the record of started screens (Robolectric keeps one for the whole app). */
fun drain(activity: Activity) {
    while (shadowOf(activity).nextStartedActivity != null) continue
}

fun forgetStarted() {
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
}

/** Logs [phone] in as a member with a complete profile (the stand-in marks it, as the profile screens would); returns the user id. */
fun member(phone: String): Int {
    drain(logIn(phone))
    val id = Preferences.getInt("key_userid", 0)!!
    if (StandIn.server.table("users").first { it["id"].toString() == "$id" }["complete"].toString() != "1") {
        StandIn.server.set("users", id, "complete", 1)
        drain(logIn(phone))
    }
    check(Preferences.getBoolean("key_complete", false) == true)
    return id
}

/** Runs one presenter call of the logged-in user and waits for its answer of [type]. */
fun <P> call(presenter: P, type: Int, attach: P.(RecordingView) -> Unit, action: P.() -> Unit): RecordingView {
    val view = RecordingView()
    presenter.attach(view)
    presenter.action()
    awaitMain { type in view.successes || type in view.errors }
    return view
}

fun square(type: Int, action: SquarePresenter.() -> Unit) = call(SquarePresenter(), type, { attachView(it) }, action)

/** Posts a text talk as the logged-in user; answers its id. */
fun post(text: String): Int {
    val me = Preferences.getInt("key_userid", 0)!!
    square(10100) { insertTalk(InsertTalk(InsertTalk.TalkInfo(0, text, "", "", "", "", "", null, null, "4", me.toString()), listOf(), 1)) }
    return StandIn.server.table("talks").last { it["userId"].toString() == me.toString() }["id"].toString().toInt()
}

fun <T : Activity> open(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** The screen that [click] starts from [from]. */
fun <T : Activity> opened(from: Activity, click: () -> Unit): T {
    drain(from)
    click()
    return open(shadowOf(from).nextStartedActivity)
}

/** The screen an app call starts (e.g. the start(context, ...) of a screen). */
fun <T : Activity> started(start: (Activity) -> Unit): T {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    return opened(host) { start(host) }
}

/** The Me tab of a new main screen. */
fun mine(): MineFragment = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    .supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()

/** Lays the whole list out (as scrolling through it would) and returns its rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 40000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The list's rows that hold a view [id] (headers and footers hold none). */
fun RecyclerView.rowsWith(id: Int) = rows().filter { it.findViewById<View>(id) != null }
