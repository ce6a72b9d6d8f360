/*
 * Activity helpers for the soft keyboard and for logging out. Each keyboard helper fetches
 * InputMethodManager and does nothing if that cast fails. logout clears the stored login keys
 * through Preferences, finishes every activity in ActivityTaskStack, starts LoginActivity, then
 * signs out of JMessageClient.
 */
package com.norvetia.muma.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import cn.jpush.im.android.api.JMessageClient
import com.norvetia.muma.base.ActivityTaskStack
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.view.activity.LoginActivity

/**
 * 显示软键盘
 */
fun Activity.showSoftInput(){
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
        // With no focused view, a new View created on this activity is passed instead.
        showSoftInput(currentFocus?: View(this@showSoftInput), InputMethodManager.SHOW_FORCED)
    }
}

/**
 * 隐藏软键盘
 */
fun Activity.hideSoftInput() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
        // A newly created View is not attached to a window, so its windowToken is null when
        // nothing has focus.
        hideSoftInputFromWindow(currentFocus?.windowToken?: View(this@hideSoftInput).windowToken,0)
    }
}

/**
 * 切换软键盘
 */
fun Activity.toggleSoftInput() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
        toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * 注销，退回到登录界面
 */
fun Activity.logout() {
    Preferences.saveUserToken("")
    Preferences.remove("key_user_phone")
    Preferences.remove("key_userid")
    Preferences.remove("key_user_horoscope")
    Preferences.remove("key_user_nick_name")
    Preferences.remove("key_user_sex")
    Preferences.remove("key_user_avatar")
    Preferences.remove("key_user_role")
    Preferences.remove("key_complete")
    Preferences.remove("login_first")
    //清空栈中所有Activity
    ActivityTaskStack.finishAll()
    //跳转到登录界面
    Intent(this,LoginActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(this)
    }
    //登出极光
    try {
        // Calls logout only when a user is signed in, and swallows any exception so the rest of
        // logout still completes.
        if(JMessageClient.getMyInfo()!=null) JMessageClient.logout()
    } catch (e: Exception) {
    }
}

/**
 * Top-level form of logout, exported to Java under the name logoutOf.
 */
@JvmName("logoutOf")
fun logout(activity: Activity) = activity.logout()
