/*
 * Builds a device description from Build fields and a comma-separated list of installed app
 * labels.
 */
package com.norvetia.muma.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

/**
 * 设备信息
 */
object DeviceUtil {

    /**
     * 设备名：品牌 型号 Android 版本
     */
    fun getDeviceInfo(): String = "${Build.BRAND} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"

    /**
     * 用户安装的应用名称，以逗号分隔
     */
    fun getAppInfo(ctx: Context): String {
        val pm = ctx.packageManager
        return pm.getInstalledPackages(0)
                .mapNotNull { it.applicationInfo }
                .filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
                .joinToString(",") { it.loadLabel(pm).toString() }
    }
}
