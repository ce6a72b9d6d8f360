/*
 * Shows a web page inside the app under a title bar with a back icon. start packs the title and
 * URL into the intent as extras, both defaulting to empty strings. parseIntent copies them into
 * barTitle and webUrl, which initViews then uses for the bar title and the first page load.
 */
package com.norvetia.muma.view.activity.general

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import kotlinx.android.synthetic.main.activity_browser.*

class BrowserActivity : BaseActivity() {

    companion object {
        fun start(ctx: Context, title: String = "", url: String = "") {
            ctx.startActivity(Intent(ctx, BrowserActivity::class.java).apply {
                putExtra("title", title)
                putExtra("url", url)
            })
        }
    }

    var barTitle = ""
    var webUrl = ""

    override fun parseIntent() {
        super.parseIntent()
        intent.apply {
            barTitle = getStringExtra("title")
            webUrl = getStringExtra("url")
        }
    }

    override fun initViews() {
        ctb.apply {
            setTitle(barTitle, 16f)
            addLeftIcon(1, R.drawable.icon_left_back, 11, 20) {
                finish()
            }
        }

        browser_container.apply {
            // Keep navigation inside this WebView
            setWebViewClient(object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // Loading the URL in this same view and returning true tells WebView the host
                    // handled it, so links do not leave for another app.
                    view!!.loadUrl(url)
                    return true
                }
            })
        }

        browser_container.loadUrl(webUrl)
    }

    override fun getLayoutId() = R.layout.activity_browser

    override fun onStateChange(state: State) {

    }
}
