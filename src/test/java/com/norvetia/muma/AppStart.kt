package com.norvetia.muma

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.norvetia.muma.view.activity.GuideActivity
import com.norvetia.muma.view.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_guide.*
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start (README "Start"), not a test: runs the app in Robolectric the way Android would. The
 * App comes from the manifest, the launcher activity is started, the storage permission is granted
 * as a user would, and the splash's route is followed: the guide on the first start, the main
 * screen on the next one. A PNG of each screen reached goes to target/screens/.
 * Run: mvn -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }

    private var shot = 0

    @Test
    fun start() {
        StandIn.server
        // first start: splash, then the guide
        val guide = followSplash() as GuideActivity
        guide.view_pager_guide.setCurrentItem(3, false)
        save(guide)
        guide.btn_enter.performClick()
        save(next(guide))
        // a later start: splash, then the main screen
        save(followSplash())
    }

    private fun followSplash(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash)
        grantLastPermissionRequest(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return next(splash)
    }

    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        awaitMain { true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    private fun save(activity: Activity) {
        val decor: View = activity.window.decorView
        // let the image loads (Glide, from the stand-in) finish and land before the picture
        repeat(2) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920)
            repeat(10) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        val bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        val out = File("target/screens/%02d-%s.png".format(++shot, activity.javaClass.simpleName))
        out.parentFile.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $out")
    }
}
