/*
 * Context helpers for process lookup, toasts, SharedPreferences and dp or sp conversion. All
 * toasts share the global realToast. spPut and spGet both use the private FILE_NAME store. spGet
 * chooses its getter from the runtime type of defaultObject.
 */
package com.norvetia.muma.extension

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.TypedValue
import android.widget.Toast

val FILE_NAME = "muma_shared_preferences"

var realToast: Toast? = null

/**
 * 获取当前进程名
 */
fun Context.getProcessName() = (getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.let {
    // Returns null when the process list is unavailable or has no entry for this pid.
    val appProcesses = it.runningAppProcesses?:return@let null
    val pid = Process.myPid()
    appProcesses.firstOrNull { process -> process.pid == pid }?.processName
}

/*****************************————————————TOAST————————————*******************************************/
fun Context.toast(msg:String, duration:Int = Toast.LENGTH_SHORT){
    // The first call creates a Toast on applicationContext. Later calls only replace its text, so
    // a duration passed later has no effect.
    realToast?.apply {
        setText(msg)
    }?:Toast.makeText(applicationContext,msg,duration).apply {
        realToast  = this
    }
    realToast?.show()
}

fun toast(ctx: Context, msg: String) = ctx.toast(msg)

/*****************************—————SharedPreferences—————*******************************************/
fun <T: Any> Context.spPut(key: String, value: T){
    val pref = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    pref.edit().apply {
        // A type with no typed putter is stored by toString; for example, a Double 1.5 is stored
        // as "1.5".
        when(value){
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Long -> putLong(key, value)
            else -> putString(key, value.toString())
        }
        // apply writes to disk asynchronously, but the in-memory value is visible at once.
        apply()
    }
}

@Suppress("UNCHECKED_CAST")
fun <T: Any> Context.spGet(key: String, defaultObject: T): T {
    val pref = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    return with(pref){
        when(defaultObject){
            is String -> getString(key, defaultObject)
            is Int -> getInt(key, defaultObject)
            is Boolean -> getBoolean(key, defaultObject)
            is Float -> getFloat(key, defaultObject)
            is Long -> getLong(key, defaultObject)
            else -> null!!
        } as T
    }
}

/**
 * Scales by screen density and truncates: 3 dp at density 2.75 gives 8.25, returned as 8.
 */
fun Context.dp2px(dp: Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp.toFloat(),
    resources.displayMetrics
).toInt()

@JvmName("dp2pxOf")
fun dp2px(ctx: Context?, dp: Int) = ctx!!.dp2px(dp)

fun Context.sp2px(sp:Int) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp.toFloat(),
    resources.displayMetrics
).toInt()
