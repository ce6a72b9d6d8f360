/*
 * Checks that the share dialog hands pages and images to WeChat, QQ, Qzone and Weibo and saves
 * images to the gallery, by looking at what the app passes on rather than at any other app.
 * watchWeChat wraps App.api in a dynamic proxy that forwards each call to the real IWXAPI and
 * records every sendReq request with its boolean answer in sent. The QQ, Qzone and Weibo checks
 * read Tencent's lastShareMethod, lastShareParams and lastShareListener and
 * WbShareHandler.lastMessage after each dialog click. The dialog's entries are picked by index in
 * ll_share_container; in these tests 0 is the timeline, 1 a chat, 2 QQ, 3 Qzone and 4 Weibo.
 */
package com.norvetia.muma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.norvetia.muma.base.App
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.view.activity.ArticleDetailsActivity
import com.norvetia.muma.view.activity.RemoActivity
import com.norvetia.muma.view.activity.wxapi.WXEntryActivity
import com.norvetia.uilibrary.toolbar.CommonToolBar
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

/** Sharing a page or an image to WeChat, QQ, Qzone and Weibo, or saving it to the gallery. */
@RunWith(RobolectricTestRunner::class)
class ShareJobsTest {

    @get:Rule
    val process = AppProcess()

    /** What the app hands the served WeChat SDK, and what the SDK answered. */
    private val sent = mutableListOf<Pair<SendMessageToWX.Req, Boolean>>()

    /** Keeps each request on its way to the served SDK (no WeChat app is installed here). */
    private fun watchWeChat() {
        // The !! fails if App.api is still null, which is why each test calls logIn or reads
        // StandIn.server before watchWeChat.
        val sdk = App.api!!
        App.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, method, args ->
            val answer = method.invoke(sdk, *(args ?: arrayOf()))
            // Only sendReq is recorded; its single argument is the request the app built.
            if (method.name == "sendReq") sent.add(args[0] as SendMessageToWX.Req to answer as Boolean)
            answer
        } as IWXAPI
    }

    private fun shareVia(opener: View, item: Int) {
        opener.performClick()
        // The share dialog is the newest one; its container's children are the entries in display
        // order.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_share_container).getChildAt(item).performClick()
    }

    @Test
    fun shareAnArticlePageToEveryPlatform() {
        logIn("13900060010")
        watchWeChat()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ArticleDetailsActivity.start(host, 1, 1)
        // The article screen is built from the Intent that start() sent through the blank host
        // screen.
        val article = Robolectric.buildActivity(ArticleDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The page address arrives with the article's answer; sharing before then would send an
        // empty address.
        awaitMain { article.contentUrl.isNotEmpty() }
        val url = article.contentUrl
        val open = article.findViewById<CommonToolBar>(R.id.ctb).getViewByTag(2)

        shareVia(open, 0)
        shareVia(open, 1)
        // Index 0 must send to the timeline scene and index 1 to a chat, in that order.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession), sent.map { it.first.scene })
        sent.forEach { (req, answer) ->
            assertEquals(url, (req.message.mediaObject as WXWebpageObject).webpageUrl)
            assertEquals("星河精选文章", req.message.title)
            // checkArgs() is the SDK's own check that a request is well formed before it is sent.
            assertTrue(req.checkArgs())
            // the served SDK refuses: no signed WeChat app on this device
            assertFalse(answer)
        }
        // The refusal is also logged by the SDK under this tag.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { "signature check failed" in it.msg })

        shareVia(open, 2)
        assertEquals("shareToQQ", Tencent.lastShareMethod)
        assertEquals(url, Tencent.lastShareParams.getString("targetUrl"))
        // The test calls the listener itself; its success path shows the toast checked next.
        Tencent.lastShareListener.onComplete(null)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        shareVia(open, 3)
        assertEquals("shareToQzone", Tencent.lastShareMethod)
        assertEquals(url, Tencent.lastShareParams.getString("targetUrl"))
        shareVia(open, 4)
        // Weibo gets the title and the address joined with no separator.
        assertEquals("星河精选文章$url", WbShareHandler.lastMessage.textObject.text)
    }

    @Test
    // real PNG sizes: the SDK takes a WeChat thumb of at most 32 KB
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun saveOrShareTheDailyCardImage() {
        // Read only for its side effect of getting StandIn.server ready before the screen loads.
        StandIn.server
        watchWeChat()
        val card = Robolectric.buildActivity(RemoActivity::class.java).setup().get()
        val open = card.findViewById<View>(R.id.ll_share_memo)

        open.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_photo).performClick()
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast())
        // The save writes a non-empty file whose name starts with muma_share_ into Config.PIC.
        assertTrue(File(Config.PIC).listFiles()!!.any { it.name.startsWith("muma_share_") && it.length() > 0 })

        shareVia(open, 1)
        // single() also proves that saving the photo sent nothing to WeChat.
        val (req, answer) = sent.single()
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        // An image share carries the card's bytes, not an address.
        assertTrue((req.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        assertTrue(req.checkArgs())
        assertFalse(answer)

        shareVia(open, 3)
        // Images go to Qzone through publishToQzone, not shareToQzone, with one local file under
        // Config.PHOTO.
        assertEquals("publishToQzone", Tencent.lastShareMethod)
        val image = File(Tencent.lastShareParams.getStringArrayList("imageUrl")!!.single())
        assertTrue(image.path.startsWith(Config.PHOTO) && image.length() > 0)
        shareVia(open, 4)
        assertTrue(WbShareHandler.lastMessage.imageObject.imageData.isNotEmpty())
    }

    @Test
    fun weChatAnswersTheShareInItsEntryScreen() {
        StandIn.server
        // WeChat opens <package>.wxapi.WXEntryActivity
        val app = RuntimeEnvironment.getApplication()
        // resolveActivity returns null when the manifest declares no such activity.
        assertTrue(app.packageManager.resolveActivity(Intent().setClassName(app, "${app.packageName}.wxapi.WXEntryActivity"), 0) != null)
        // the served SDK drops an answer that WeChat did not sign, so the screen stays until one comes
        val resp = SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // The response is packed into the Intent the way WeChat sends it, so onCreate sees it and
        // drops it.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent().putExtras(Bundle().also { resp.toBundle(it) })).setup().get()
        assertFalse(entry.isFinishing)
        // Called directly, onResp maps the cancel code to its toast and finishes the screen.
        entry.onResp(resp)
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast())
        assertTrue(entry.isFinishing)
    }
}
