/*
 * Stores a style on a short-lived helper, and on apply changes the activity window's flags so the
 * status bar becomes translucent or fully transparent. A separate static lookup gives the status
 * bar's height.
 */
package com.norvetia.uilibrary.toolbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Sets the status bar style of an activity: AppBarHelper.with(activity).setStatusBarStyle(style).apply()
 */
class AppBarHelper private constructor(private val activity: Activity) {

    companion object {
        fun with(activity: Activity): AppBarHelper {
            return AppBarHelper(activity)
        }

        /**
         * Height of the system status bar in px, 0 when the platform has none.
         */
        fun getStatusBarHeight(activity: Activity): Int {
            // Reads the platform's own dimension by name; getIdentifier returns 0 when there is no
            // such resource.
            val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
        }
    }

    private var mStyle: Style? = null

    fun setStatusBarStyle(style: Style): AppBarHelper {
        mStyle = style
        return this
    }

    fun apply() {
        val window = activity.window
        // With no style set, apply changes nothing.
        when (mStyle) {
            Style.TRANSPARENT -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    // This flag is needed for statusBarColor to take effect, and the two layout
                    // flags below let the content draw under the status bar.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    window.statusBarColor = Color.TRANSPARENT
                } else {
                    // Window.statusBarColor exists only from Lollipop on, so older platforms get
                    // the translucent flag instead.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
            Style.TRANSLUCENCE -> window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            null -> {
            }
        }
    }
}
