/*
 * Shows a static about screen: a toolbar whose back icon finishes the activity, the launcher icon,
 * the app name with its version, and rows that open the usage agreement and privacy pages in
 * BrowserActivity. It ignores every State change, and start is how callers open it.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.displayFromLocal
import com.norvetia.muma.extension.getVersionCode
import com.norvetia.muma.view.activity.general.BrowserActivity
import com.norvetia.uilibrary.imageView.CornerImageView
import com.norvetia.uilibrary.toolbar.CommonToolBar

/**
 * 关于木马
 */
class AboutAppInfo: BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_app_info


    override fun initViews() {
        val ctb = findViewById<CommonToolBar>(R.id.ctb)
        ctb.setTitle("关于木马", 16f)
        ctb.addLeftIcon(1, R.drawable.icon_left_back, 11, 20, {
            finish()
        })

        val cornerImageView = findViewById<CornerImageView>(R.id.corner_header)
        cornerImageView.displayFromLocal(R.mipmap.icon_launcher)

        val tvAppName = findViewById<TextView>(R.id.tv_app_name)
        // Name and version are joined with no space, so a version code of 12 shows as the app name
        // directly followed by v12; the same getVersionCode call also fills the separate version
        // label below.
        tvAppName.text = "${getString(R.string.app_name)}v${getVersionCode(this)}"

        val tvAppVersion = findViewById<TextView>(R.id.tv_app_version)
        tvAppVersion.text = "v${getVersionCode(this)}"

        addClickEvent()
    }

    private fun addClickEvent() {
        // Version update entry currently has no action
        findViewById<RelativeLayout>(R.id.rl_version_update).setOnClickListener {
        }

        // Both document rows reuse BrowserActivity.start with a page title and a fixed address, so
        // changing either page means only editing these arguments.
        findViewById<RelativeLayout>(R.id.rl_xieyi).setOnClickListener {
            BrowserActivity.start(this,"用户使用协议","http://www.app.example/use.html")
        }

        findViewById<RelativeLayout>(R.id.rl_yinsi).setOnClickListener {
            BrowserActivity.start(this,"隐私条款","http://www.app.example/privacy.html")
        }
    }

    override fun onStateChange(state: State) {
    }


    companion object {

        /**
         * No extras are passed, because every value on this screen is read locally in initViews.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutAppInfo::class.java))
        }
    }
}
