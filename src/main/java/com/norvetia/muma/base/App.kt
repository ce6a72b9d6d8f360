/*
 * Sets up the process when the app starts: push and IM messaging, the WeChat, QQ and Weibo share
 * SDKs, audio, the reducer store, the audio converter and TalkingData analytics. The companion
 * object holds process-wide singletons that other code reads through App: the Application
 * instance, the WeChat API, the Tencent handle and a video cache proxy that is built on first use.
 * The order matters: attachBaseContext sets instance before onCreate runs, and newProxy depends on
 * it for its context.
 */
package com.norvetia.muma.base

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

import cafe.adriel.androidaudioconverter.AndroidAudioConverter
import cafe.adriel.androidaudioconverter.callback.ILoadCallback

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient

import com.danikula.videocache.HttpProxyCacheServer
import com.telradex.base.reduce.Store
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.getProcessName
import com.norvetia.muma.module.imp.AudioImp
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.imp.GeneralImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.uilibrary.DisplayManager
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.tendcloud.tenddata.TCAgent

import java.io.File

class App : Application() {

    /**
     * These fields live for the whole process. instance stays null until attachBaseContext has
     * run.
     */
    companion object {
        var instance: Application? = null
        var api: IWXAPI? = null
        var tencent: Tencent? = null
        var proxy: HttpProxyCacheServer? = null

        /**
         * Builds the proxy on the first call and returns the same one on every later call.
         */
        fun getProxy(ctx: Context): HttpProxyCacheServer {
            val app = ctx.applicationContext as App
            if (proxy == null) proxy = newProxy()
            return proxy!!
        }

        /**
         * Creates the app folders when the temp directory is missing, then caps the cache at 1024
         * * 1024 * 1024 bytes (1 GiB), stored under Config.TEMP.
         */
        private fun newProxy(): HttpProxyCacheServer {
            if (!File(Config.TEMP).exists()) FileImp.initFolders()
            return HttpProxyCacheServer.Builder(instance?.applicationContext)
                    .maxCacheSize(1024L * 1024 * 1024)
                    .cacheDirectory(File(Config.TEMP))
                    .build()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Assigned at the earliest hook, so instance is set before onCreate or any getProxy call.
        instance = this
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        //极光推送
        JPushInterface.init(this)
        //极光IM
        JMessageClient.init(this, true)
        JPushInterface.setDebugMode(true)
        // setUp runs after push and IM are initialised and before the reducer sets are added to
        // the store.
        setUp()
        // Each reducer set from GeneralImp is added to the shared Store.instance.
        GeneralImp.generateReduceSets().forEach { Store.instance.addReduce(it) }
        AndroidAudioConverter.load(this, object : ILoadCallback {
            override fun onSuccess() {}
            override fun onFailure(error: Exception?) {}
        })

        /**********************TalkingData数据统计********************/
        //ADB调试
        TCAgent.LOG_ON = true
        TCAgent.init(this)
        TCAgent.setReportUncaughtExceptions(true)
    }

    private fun setUp() {
        val processName = this.getProcessName()
        AudioImp.setup(this)
        regToWx()
        regToQQ()
        regToWb()
        // AudioImp and the three share registrations run in every process. DisplayManager and
        // Preferences are set up only in the main process and the ":core" process.
        when (processName) {
            "com.norvetia.muma", "com.norvetia.muma:core" -> {
                DisplayManager.init(this)
                Preferences.setup(this)
            }
        }
    }

    private fun regToWx() {
        // Kept in the companion field api so other classes can reach it. The same id string is
        // passed to both create and register.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true)
        api!!.registerApp("WX_APP_ID")
    }

    private fun regToQQ() {
        tencent = Tencent.createInstance("QQ_APP_ID", this)
    }

    /**
     *微博分享注册
     */
    private fun regToWb() {
        WbSdk.install(this@App, AuthInfo(this@App, "WB_APP_KEY", "http://www.sina.com", "email," +
                "direct_messages_read," +
                "direct_messages_write," +
                "friendships_groups_read," +
                "friendships_groups_write," +
                "statuses_to_me_read," +
                "follow_app_official_microblog," +
                "invitation_write"))
    }

}
