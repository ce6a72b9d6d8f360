/*
 * Wraps one SharedPreferences file named muma_config as a process-wide singleton holding session
 * and profile values such as the token, phone, nickname and bind password under fixed key strings.
 * setup must run first with a Context. Until then sharedPreferences stays null, so saveString
 * throws. Every other accessor quietly does nothing or returns null, false or an empty string.
 * Typed save and get pairs share the one instance, the profile helpers route through saveString
 * and getString, and the read-only properties at the end forward to those getters.
 */
package com.norvetia.muma.module.tools

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences辅助类
 */
object Preferences {
    //用户合作主键编号
    const val KEY_USER_ID = "key_userid"
    const val KEY_APP_INFO = "key_app_info"
    const val KEY_KEYBOARD_HEIGHT = "key_keyboard_height"
    //用户账号
    const val KEY_USER_PHONE = "key_user_phone"
    //用户昵称
    const val KEY_USER_NICKNAME = "key_user_nick_name"
    //待完善页面标识
    const val KEY_COMPLETE = "key_complete"
    //批命是否刷新
    const val KEY_BILL_REFRESH = "key_bill_refresh"
    //通信时的id
    const val KEY_COMMUNICATION_ID = "key_communication_id"
    //通信时的名称
    const val KEY_COMMUNICATION_NAME= "key_communication_name"
    //用户密码
    const val KET_USER_PWD = "key_user_pwd"
    //角色
    const val KEY_USER_ROLE = "key_user_role"
    //生肖
    const val KEY_USER_HOROSCOPE = "key_user_horoscope"
    //用户头像标识
    const val KEY_USER_AVATAR = "key_user_avatar"
    //绑定卡密码
    const val KEY_BIND_PWD = "key_bind_pwd"
    //用户身份证号
    const val KEY_USER_IDENTIFY = "key_user_identify"
    //用户性别
    const val KEY_USER_SEX = "key_user_sex"
    //app是否需要重登
    const val KEY_APP_RELOGIN = "key_app_relogin"

    /**
     * Null until setup runs; every read and write goes through this one instance, so all helpers
     * share the same file.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * 鉴权token
     */
    private var KEY_USER_TOKEN = "key_token"

    /**
     * 初始化preferences 从application
     * @param ctx
     */
    fun setup(ctx: Context) {
        // MODE_PRIVATE limits the file to this app; repeated calls rebind to the same file name.
        sharedPreferences = ctx.getSharedPreferences("muma_config", Context.MODE_PRIVATE)
    }

    /**
     * 保存内容
     * @param key
     * @param value
     * @return
     */
    fun saveString(key: String, value: String?): Boolean {
        val editor = sharedPreferences?.edit()
        // The !! throws NullPointerException if setup has not run, whereas the other save methods
        // skip the write in that case.
        editor!!.putString(key, value)
        // commit writes synchronously and its success flag is the Boolean returned; the profile
        // helpers below discard it.
        return editor.commit()
    }

    /**
     * 保存int值
     * @param key
     * @param value
     */
    fun saveInt(key: String, value: Int) {
        val  editor = sharedPreferences?.edit()
        editor?.putInt(key, value)
        // apply queues the write asynchronously and reports nothing, so saveInt, saveLong,
        // saveBoolean and clear give callers no success flag.
        editor?.apply()
    }

    /**
     * 获取int值
     * @param key
     * @return
     */
    fun getInt(key: String, defaultValue: Int): Int? =
        sharedPreferences?.getInt(key, defaultValue)

    /**
     * 获取long值
     * @param key
     * @return
     */
    fun getLong(key: String, value: Long): Long? =
        sharedPreferences?.getLong(key, value)


    /**
     * 保存long值
     * @param key
     */
    fun saveLong(key: String, value: Long) {
        val editor = sharedPreferences?.edit()
        editor?.putLong(key, value)
        editor?.apply()
    }

    /**
     * 保存boolean值
     * @param key
     */
    fun saveBoolean(key: String, value: Boolean) {
        val editor = sharedPreferences?.edit()
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    /**
     * 获取boolean值
     * @param key
     */
    fun getBoolean(key: String, defaultValue: Boolean) = sharedPreferences?.getBoolean(key, defaultValue)

    /**
     * 获取内容
     * @param key
     * @return
     */
    fun getString(key: String) = sharedPreferences?.getString(key, "")?: ""

    /**
     * 删除内容
     * @param key
     * @return
     */
    fun remove(key: String): Boolean =
        sharedPreferences?.edit()?.remove(key)?.commit() ?: false

    /**
     * 清空内容
     */
    fun clear() {
        val editor = sharedPreferences?.edit()
        editor?.clear()
        // Removes every entry in muma_config, token and profile values included, not only keys
        // declared in this object.
        editor?.apply()
    }
    /**
     * 保存用户的鉴权token
     * @param token
     */
    fun saveUserToken(token: String?) {
        // The token key is the private KEY_USER_TOKEN field, so outside code reaches it only
        // through saveUserToken, getToken and the token property.
        saveString(KEY_USER_TOKEN, token)
    }

    /**
     * 保存用户昵称
     * @param nickName
     */
    fun saveUserNickName(nickName: String?) {
        saveString(KEY_USER_NICKNAME, nickName)
    }

    /**
     * 保存用户手机号
     * @param phone
     */
    fun saveUserPhone(phone: String?) {
        saveString(KEY_USER_PHONE, phone)
    }

    /**
     * 保存用户身份证号
     * @param phone
     */
    fun saveUserIdentify(phone: String?) {
        saveString(KEY_USER_IDENTIFY, phone)
    }

    /**
     * 保存性别
     * @param sex
     */
    fun saveUserSex(sex: String) {
        saveString(KEY_USER_SEX, sex)
    }

    /**
     * 保存绑定卡密码
     * @param cipherBinding
     */
    fun saveBindPwd(cipherBinding: String) {
        saveString(KEY_BIND_PWD, cipherBinding)
    }

    /**
     * 获取用户Token
     * @return
     */
    fun getToken() =
        getString(KEY_USER_TOKEN)
    /**
     * 获取用户头像
     * @return
     */
    fun getUserAvatar() =
        getString(KEY_USER_AVATAR)

    /**
     * 获取用户昵称
     * @return
     */
    fun getUserNickName() =
        getString(KEY_USER_NICKNAME)

    /**
     * 获取用户手机号
     * @return
     */
    fun getUserPhone() =
        getString(KEY_USER_PHONE)

    /**
     * 获取用户身份证
     * @return
     */
    fun getUserIdentify() =
        getString(KEY_USER_IDENTIFY)

    /**
     * 获取用户性别
     * @return
     */
    fun getUserSex() =
        getString(KEY_USER_SEX)

    /**
     * 获取绑定卡密码
     * @return
     */
    fun getBindPwd() =
        getString(KEY_BIND_PWD)

    // 属性形式（调用方以 Preferences.token 等读取）
    val token: String
        @JvmName("tokenValue") get() = getToken()

    /**
     * Each property below gets the same renaming: its JVM getter takes a Value suffix so it does
     * not collide with the matching getXxx function.
     */
    val userAvatar: String
        @JvmName("userAvatarValue") get() = getUserAvatar()

    val userNickName: String
        @JvmName("userNickNameValue") get() = getUserNickName()

    val userPhone: String
        @JvmName("userPhoneValue") get() = getUserPhone()

    val userIdentify: String
        @JvmName("userIdentifyValue") get() = getUserIdentify()

    val bindPwd: String
        @JvmName("bindPwdValue") get() = getBindPwd()
}
