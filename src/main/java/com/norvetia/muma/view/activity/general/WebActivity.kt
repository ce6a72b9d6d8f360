/*
 * Shows a web page in a BridgeWebView, with an optional toolbar, and answers the page's JavaScript
 * bridge requests for the user id, the token, login, leaving and image sharing. For a share, the
 * page sends a base64 image. share() decodes and saves it on a worker thread and posts the file
 * path to the main-thread handler, which shows the share card and opens ShareDialog. onDismiss
 * then restores the layout and sends "prevStep" back to the page. initViews relies on the fields
 * that parseIntent fills from the extras start() writes.
 */
package com.norvetia.muma.view.activity.general

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.loopeer.shadow.ShadowView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.base.BaseUIListener
import com.norvetia.muma.extension.displayFromInternet
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.extension.logout
import com.norvetia.muma.extension.getBitmapFromView
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.utils.Base64Util
import com.norvetia.muma.utils.BitmapUtils
import com.norvetia.muma.utils.ShareUtils
import com.norvetia.muma.view.widget.dialog.LoadDialog
import com.norvetia.muma.view.widget.dialog.ShareDialog
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.sina.weibo.sdk.share.WbShareHandler

import java.util.Date

import org.json.JSONObject

/**
 * Implements OnDismissListener so it can be passed to ShareDialog and undo the share-card layout
 * when that dialog closes.
 */
class WebActivity : BaseActivity(), DialogInterface.OnDismissListener {


    /**
     * Created in initViews, shown when "shareImg" arrives and dismissed in handleMessage after the
     * image has been saved; touching it before initViews throws.
     */
    lateinit var loadingDialog: LoadDialog


    companion object {
        /**
         * The extra keys "title", "url" and "showTitle" must match the ones parseIntent reads.
         */
        fun start(context: Context, title: String, url: String, showTitle: Boolean = true) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("showTitle", showTitle)
            context.startActivity(intent)
        }
    }

    private var titleName = ""

    /**
     * The page loaded at start, and also the reference host for the ownPage check in the bridge
     * handler.
     */
    private var url = ""
    private var showTitle = true

    /**
     * Registered in initViews and used only for the Weibo share option (index 4).
     */
    lateinit var shareHandler: WbShareHandler


    // Receives the saved image path, shows the share card and opens the share dialog
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the view changes happen on the UI thread; msg.obj is the
        // file path string posted by share().
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val s = msg!!.obj.toString()
            findViewById<ImageView>(R.id.image_share).displayFromInternet(s)
            findViewById<ShadowView>(R.id.shadow_layout_card).visible()
            findViewById<LinearLayout>(R.id.layout_scroll).gone()
            loadingDialog.dismiss()
            val shareUtils = ShareUtils()
            // The first lambda saves a bitmap of rl_expand to the gallery, named with the current
            // time in milliseconds; the second handles the chosen share index; the activity is
            // passed last.
            ShareDialog.init(this@WebActivity).create({
                BitmapUtils.saveBmp2Gallery(this@WebActivity, findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView(), "muma_share_" + Date().time)
            }, {

                // Indexes 0 and 1 call shareWX with 1 and 0, indexes 2 and 3 save the bitmap to a
                // file and call shareQQ with 6 and 1, and index 4 uses shareHandler; any other
                // index does nothing. Each branch renders rl_expand again at the moment of the
                // choice.
                when (it) {
                    0 -> {
                        shareUtils.shareWX(1, findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())

                    }
                    1 -> {

                        shareUtils.shareWX(0, findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())
                    }
                    2 -> {

                        shareUtils.shareQQ(this@WebActivity, 6, FileImp.saveBitmapToFile(findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView()), BaseUIListener(this@WebActivity))
                    }
                    3 -> {

                        shareUtils.shareQQ(this@WebActivity, 1, FileImp.saveBitmapToFile(findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView()), BaseUIListener(this@WebActivity))
                    }
                    4 -> {
                        shareUtils.shareWb(shareHandler, findViewById<RelativeLayout>(R.id.rl_expand).getBitmapFromView())
                    }
                }
            }, {

            }, this@WebActivity)


        }
    }

    override fun parseIntent() {
        super.parseIntent()
        titleName = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        // Defaults to true when the extra is absent, matching start()'s default.
        showTitle = intent.getBooleanExtra("showTitle", true)
    }

    override fun initViews() {

        loadingDialog = LoadDialog.init(this).create("loading...")
        shareHandler = WbShareHandler(this)
        // Registration happens here so it is done before any shareWb call from the dialog.
        shareHandler.registerApp()
        findViewById<CommonToolBar>(R.id.ctb).run {
            if (showTitle) {
                visible()
                this@WebActivity.findViewById<View>(R.id.title_line).visible()
                setTitle(titleName, 16f)
                addLeftIcon(2, R.drawable.icon_left_back, 11, 20) {
                    finish()
                }
            } else {
                gone()
                this@WebActivity.findViewById<View>(R.id.title_line).gone()
            }
        }


        findViewById<BridgeWebView>(R.id.webView).apply {
            settings.apply {
                // The page gets no file access but keeps DOM storage.
                allowFileAccess = false
                domStorageEnabled = true
            }

            webChromeClient = WebChromeClient()

            // Parses each message as JSON and dispatches on "action"; unknown actions are ignored.
            // Any exception, including malformed JSON, is only logged, and the callback is then
            // never invoked.
            val handler = object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction?) {
                    Log.d("===handler", data)
                    try {
                        val jo = JSONObject(data)
                        val action = jo.optString("action")
                        // The user id and token go only to a page on the host that this screen opened.
                        val ownPage = Uri.parse(this@apply.url ?: "").host == Uri.parse(this@WebActivity.url).host
                        when (action) {
                            "getUserId" -> if (ownPage) {
                                // A user id that was never stored reads as 0 and is sent as "0".
                                val id = Preferences.getInt("key_userid", 0)
                                function!!.onCallBack(id!!.toString())
                            }
                            "getToken" -> if (ownPage) {

                                function!!.onCallBack(Preferences.token)
                            }
                            "gotoLogin" -> {
                                logout()
                            }
                            "goback" -> {
                                finish()
                            }
                            "shareImg" -> {
                                // The dialog stays up until handleMessage dismisses it after the
                                // image file is written.
                                loadingDialog.show()
                                val jo1 = jo.optJSONObject("actionDetail")
                                val base = jo1.optString("imgBase64")
                                share(base)
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("===error", "" + e.message + " AND " + e.cause)
                    }

                }

            }

            // The page must call this exact handler name to reach the dispatcher above.
            registerHandler("Muma_JS_Handler", handler)
            Log.d("===url", this@WebActivity.url)
            loadUrl(this@WebActivity.url)

        }
    }


    /**
     * Decoding and file writing run off the main thread; only the resulting path crosses back
     * through the handler, which does all the UI work.
     */
    private fun share(source: String) {
        Thread {
            val bytes = Base64Util.string2byte(source)
            val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val tmpPath = FileImp.saveBitmapToFile(bmp)
            val msg = handler.obtainMessage()
            msg.obj = tmpPath
            handler.sendMessage(msg)
        }.start()

    }

    override fun getLayoutId() = R.layout.activity_web

    override fun onStateChange(state: State) {

    }

    /**
     * Reverses the visibility changes made in handleMessage and tells the page, through
     * "Muma_APP_Handler", to run its "prevStep" action; the page's reply is ignored.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        findViewById<ShadowView>(R.id.shadow_layout_card).gone()
        findViewById<LinearLayout>(R.id.layout_scroll).visible()
        val json = JSONObject()
        json.put("action", "prevStep")
        findViewById<BridgeWebView>(R.id.webView).callHandler("Muma_APP_Handler", json.toString(), {


        })
    }

    /**
     * Back first steps through the web view's history and closes the activity only when there is
     * none left.
     */
    override fun onBackPressed() {
        if (findViewById<BridgeWebView>(R.id.webView).canGoBack()) {
            findViewById<BridgeWebView>(R.id.webView).goBack()
            return
        }
        super.onBackPressed()
    }
}
