/*
 * Caches the screen's pixel width, height and density in one process-wide object, filled by init
 * from a Context's resources; until init runs, every value reads as zero. Each init call
 * overwrites all three values. The two getters are renamed for the JVM so they don't clash with
 * the getters Kotlin already generates for the public properties.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log

object DisplayManager {

    private var displayMetrics: DisplayMetrics? = null
    var screenWidth = 0
    var screenHeight = 0
    var density = 0f

    /* Call forms used as functions: DisplayManager.getScreenWidth(), DisplayManager.getDensity() */
    @JvmName("screenWidthOf")
    fun getScreenWidth() = screenWidth

    @JvmName("densityOf")
    fun getDensity() = density

    fun init(context: Context) {
        val resources: Resources = context.resources
        displayMetrics = resources.getDisplayMetrics()
        screenWidth = displayMetrics?.widthPixels ?: 0
        screenHeight = displayMetrics?.heightPixels ?: 0
        density = displayMetrics?.density ?: 0f
        Log.d("AAAAA", "screenWidth = $screenWidth")
        Log.d("AAAAA", "screenHeight = $screenHeight")
        Log.d("AAAAA", "density = $density")
    }
}
