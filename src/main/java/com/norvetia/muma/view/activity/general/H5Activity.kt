/*
 * Hosts a tarot web page in a bridge-enabled WebView and answers the page's JavaScript requests.
 * parseIntent stores the page path, the question text and the entry flag, and initViews then
 * registers the bridge handler and loads BASE_ROOT plus that path. When the page asks to share,
 * share decodes the Base64 image on a worker thread, saves it, packs the file path and question
 * into pathAndQuestion and posts to handler, which asks the presenter for the topic. The
 * presenter's success callback for type 10210 splits pathAndQuestion apart and opens
 * PublishDynamicActivity, so pathAndQuestion must be written before the handler message is sent.
 */
package com.norvetia.muma.view.activity.general

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.tools.Preferences
import com.norvetia.muma.mvp.contract.ConstellationContract
import com.norvetia.muma.mvp.model.TarotModeTopicWrapper
import com.norvetia.muma.mvp.presenter.ConstellationPresenter
import com.norvetia.muma.utils.Base64Util
import com.norvetia.muma.view.activity.PublishDynamicActivity
import com.norvetia.muma.view.widget.dialog.LoadDialog
import kotlinx.android.synthetic.main.activity_h5web.*
import org.json.JSONObject

class H5Activity : BaseActivity(), ConstellationContract.View {

    private val constellationPresenter: ConstellationPresenter by lazy { ConstellationPresenter() }

    override fun onStateChange(state: State) {

    }

    private var webParams: String = "" //占卜问题等

    private var fromMyTarot: Boolean = false //是否从占卜档案进入
    private var webUrl: String = "" //占卜类型 如日常牌阵等
    private val BASE_ROOT = "http://www.divination-app.example/h5/divination/" //H5根路径地址

    override fun success(type: Int, data: Any) {

        // Only type 10210 is handled here; it is the topic reply that follows a share, and data is
        // cast straight to the topic info.
        if (type == 10210) {
            val topic = data as TarotModeTopicWrapper.TarotModeTopicInfo
            // 只在第一个逗号处拆分，问题本身可能含有逗号
            val path = pathAndQuestion.split(",", limit = 2)
            // For example "/a/b.png,Rain, today?" gives photoPath "/a/b.png" and question "Rain,
            // today?"; a value with no comma at all would leave path[1] missing.
            val photoPath = path[0]
            val question = path[1]
            loadingDialog.dismiss()
            Log.d("===photoPath","$photoPath And $question")
            PublishDynamicActivity.start(
                this,
                4,
                topic.itemName,
                topic.itemContent,
                true,
                fromMyTarot,
                photoPath,
                "$question\n"
            )
        }
    }

    override fun error(type: Int, data: Any) {

    }

    /**
     * Bound to the main looper so the presenter call starts on the UI thread; any message,
     * whatever its what value, triggers getTarotModeTopic.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            constellationPresenter.getTarotModeTopic()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_h5web
    }

    companion object {

        /**
         * With the default empty webUrl the page loaded is BASE_ROOT itself.
         */
        fun start(
            context: Context,
            webUrl: String = "",
            webParams: String = "",
            fromMyTarot: Boolean = false
        ) {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("webParams", webParams)
            intent.putExtra("webUrl", webUrl)
            intent.putExtra("fromMyTarot", fromMyTarot)
            context.startActivity(intent)
        }
    }

    override fun parseIntent() {
        super.parseIntent()
        webParams = intent.getStringExtra("webParams")
        webUrl = intent.getStringExtra("webUrl")
        fromMyTarot = intent.getBooleanExtra("fromMyTarot", false)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    private lateinit var loadingDialog: LoadDialog


    override fun initViews() {
        constellationPresenter.attachView(this)
        loadingDialog = LoadDialog.init(this).create("loading...")
        ctbt.setTitle("塔罗占卜", 16f)
        ctbt.setTextColor(Color.WHITE)
        ctbt.addLeftIcon(2, R.drawable.icon_left_back_whrite, 11, 20) {
            finish()
        }
        h5Web.settings.setAllowFileAccess(false)
        h5Web.webChromeClient = WebChromeClient()
        // Each page message is JSON with an "action" field; unknown actions get no callback, and
        // parse errors are caught and only logged below.
        h5Web.registerHandler("Muma_JS_Handler", object : BridgeHandler {

            /**
             * 处理 js 传递的 data
             * @param data   JS 数据
             * @param function 响应函数
             */
            override fun handler(data: String, function: CallBackFunction) {
                Log.d("===data", data)
                try {
                    val obj = JSONObject(data)
                    when (obj.optString("action")) {
                        // The token goes only to a page on BASE_ROOT's host.
                        "getToken" -> if (Uri.parse(h5Web.url ?: "").host == Uri.parse(BASE_ROOT).host) {
                            function.onCallBack(Preferences.token)
                        }
                        "loading" -> {
                            loadingDialog.show()
                            function.onCallBack("")
                        }
                        "getTarotJnlInfo" -> {
                            // Both getTarotJnlInfo and getQuestion receive the same raw webParams
                            // string that was passed to start.
                            function.onCallBack(webParams)
                        }
                        "getQuestion" -> {
                            function.onCallBack(webParams)
                        }
                        "shareTarot" -> {
                            // This action sends no callback to the page; a missing actionDetail
                            // makes the next line throw, which the catch below logs.
                            val actionDetail = obj.optJSONObject("actionDetail")
                            val imgBase64 = actionDetail.optString("imgBase64")
                            val question = actionDetail.optString("question")
                            share(imgBase64, question)
                        }
                    }
                } catch (e: Exception) {
                    Log.d("===error","${e.message } AND ${e.cause}")
                }
            }
        })
        h5Web.loadUrl("$BASE_ROOT$webUrl")
    }

    /**
     * Written by the share worker thread and read in success on the main thread, as file path, a
     * comma, then the question.
     */
    private var pathAndQuestion = ""

    private fun share(source: String, question: String) {
        // Decoding and file writing run off the main thread; the handler message brings control
        // back to the main looper.
        Thread {
            val bs = Base64Util.string2byte(source)
            val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
            val photoPath = FileImp.saveBitmapToFile(bitmap)
            pathAndQuestion = "$photoPath,$question"
            handler.sendEmptyMessage(0)
        }.start()
    }


    override fun onBackPressed() {
        // Steps back through the page's own history before leaving the screen.
        if (h5Web.canGoBack()) {
            h5Web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending share message so the presenter is not called after detachView.
        handler.removeCallbacksAndMessages(null)
        constellationPresenter.detachView()
    }
}
