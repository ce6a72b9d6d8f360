/*
 * Shows the app version, asks for external storage read and write permission, and once it is
 * granted waits on a 500 ms countdown before moving on. When the timer finishes, it creates the
 * folder tree if Config.ROOT is missing and opens MainActivity if "show_guide" is non-zero,
 * GuideActivity otherwise. It then finishes itself, so the splash screen is not left behind. If
 * permission is denied, nothing happens and the user stays on this screen.
 */
package com.norvetia.muma.view.activity

import android.Manifest
import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.getVersionCode
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.utils.TimeDownUtils
import java.io.File

class SplashActivity : BaseActivity() {
    override fun onStateChange(state: State) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_app_version).text = "v${getVersionCode()}"
        requestRuntimePermissions(
                arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                object : BaseActivity.GrantedResult() {
                    override fun onGranted(context: Context) {
                        // The total is 500 ms and the interval 1000 ms, so onFinish is the
                        // callback that does the work here.
                        TimeDownUtils.putTimer(0, object : CountDownTimer(500, 1000) {
                            override fun onFinish() {
                                // initFolders is called only when the root directory is absent.
                                if (!File(Config.ROOT).exists()) {
                                    FileImp.initFolders()
                                }
                                // "show_guide" defaults to 0, so a first run with no stored value
                                // goes to GuideActivity.
                                if (Preferences.getInt("show_guide", 0) != 0) {
                                    MainActivity.start(this@SplashActivity)
                                } else {
                                    GuideActivity.start(this@SplashActivity)
                                }
                                this@SplashActivity.finish()
                            }

                            override fun onTick(millisUntilFinished: Long) {
                            }

                        })
                    }

                    override fun onDenied(context: Context) {
                    }
                })
    }
}
