/*
 * Reads the MIUI version-name property by reflection on SystemProperties. A non-empty value means
 * MIUI, and any exception returns false.
 */
package com.norvetia.muma.utils

/**
 * 判断是否为小米 MIUI 系统
 */
object MIUIUtils {

    private const val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"

    fun isMIUI(): Boolean = try {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val value = systemProperties.getMethod("get", String::class.java).invoke(null, KEY_MIUI_VERSION_NAME) as String?
        !value.isNullOrEmpty()
    } catch (e: Exception) {
        false
    }
}
