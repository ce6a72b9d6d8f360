/*
 * Builds share requests for the WeChat, QQ/Qzone and Weibo SDKs, either for an image or for a
 * titled link. WeChat requests go through App.api and QQ ones through App.tencent, both
 * dereferenced with !!, so those must be set up before any call. Weibo shares go through the
 * WbShareHandler the caller passes in. The QQ methods act only for type 1 or 6; any other value
 * builds nothing and sends nothing. WeChat requests get a transaction id from buildTransaction,
 * and the caller's scene value is sent unchanged.
 */
package com.norvetia.muma.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.norvetia.muma.R
import com.norvetia.muma.base.App
import com.norvetia.muma.base.BaseUIListener
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.IUiListener

class ShareUtils {

    /**
     * 微信分享
     *
     * @param type 分享场景
     * @param bitmap
     */
    fun shareWX(type: Int, bitmap: Bitmap?) {
        val wxImageObject = WXImageObject(bitmap)
        val wxMediaMessage = WXMediaMessage()
        wxMediaMessage.mediaObject = wxImageObject
        // Throws if bitmap is null. The thumbnail is a 200x200 copy, and the caller's bitmap is
        // then recycled, so callers must not reuse the bitmap they passed in.
        val newBitmap = Bitmap.createScaledBitmap(bitmap!!, 200, 200, true)
        bitmap.recycle()
        wxMediaMessage.thumbData = BitmapUtils.bmpToByteArray(newBitmap, true)
        val req = SendMessageToWX.Req()
        // Gives a transaction string of "img" followed by the current time in milliseconds.
        req.transaction = buildTransaction("img")
        req.message = wxMediaMessage
        req.scene = type
        App.api!!.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives just the millisecond count as text; otherwise the type is prefixed,
        // e.g. "webpage" plus the millis.
        return type?.let { it + System.currentTimeMillis() }
                ?: System.currentTimeMillis().toString()
    }

    /**
     * QQ分享
     * @param context
     * @param type 1=分享到空间，6=分享给好友
     * @param localImgPath 分享的本地图片地址
     * @param qqShareListener
     */
    fun shareQQ(context: Activity, type: Int,
                localImgPath: String, qqShareListener: IUiListener) {
        // Only branches 1 and 6 create a Bundle; for other types the listener is never called.
        var params: Bundle? = null
        when(type) {
            1 -> {
                params = Bundle()
                params.putInt("req_type", 3)
                params.putString("summary", context.getString(R.string.app_name))
                val pathList = ArrayList<String>()
                pathList.add(localImgPath)
                // Qzone gets a list holding the single local path given.
                params.putStringArrayList("imageUrl", pathList)
                App.tencent!!.publishToQzone(context, params, qqShareListener)
            }
            6 -> {
                params = Bundle()
                //分享的本地图片地址，必填
                params!!.putString("appName", context.getString(R.string.app_name))
                params.putString("imageLocalUrl", localImgPath)
                params.putInt(
                        "req_type",
                        5
                )
                // cflag is set to type itself, so it is always 6 in this branch.
                params.putInt("cflag", type)
                App.tencent!!.shareToQQ(context, params, qqShareListener)
            }
        }
    }

    /**
     * 微博分享
     * @param shareHandler
     * @param bitmap
     */
    fun shareWb(shareHandler: WbShareHandler, bitmap: Bitmap?) {
        val messageWB = WeiboMultiMessage()
        val imageObject = ImageObject()
        // Sends only the image; no text object is attached.
        imageObject.setImageObject(bitmap)
        messageWB.imageObject = imageObject
        shareHandler.shareMessage(messageWB, false)
    }

    /**
     * 微信分享
     *
     * @param wxSceneSession
     */
    fun shareWXForAddress(content: Activity, wxSceneSession: Int, shareContent: String, url: String) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = url
        val message = WXMediaMessage(webPage)
        message.title = shareContent
        // Description is left empty; only the title carries the caller's text.
        message.description = ""
        // Thumbnail is the launcher icon decoded from resources, not a picture of the page.
        val bmp = BitmapFactory.decodeResource(content.resources, R.mipmap.icon_launcher)
        message.thumbData = BitmapUtils.bmpToByteArray(bmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = message
        req.scene = wxSceneSession
        App.api!!.sendReq(req)
    }

    /**
     * QQ分享
     * @param context
     * @param type 1=QQ空间，6=好友
     * @param shareContent
     * @param url
     * @param qqShareListener
     */
    fun shareQQForAddress(context: Activity, type: Int, shareContent: String,
                          url: String, qqShareListener: BaseUIListener) {
        var params: Bundle? = null
        when(type) {
            1 -> {
                params = Bundle()
                // Unlike shareQQ, branch 1 here calls shareToQzone and sends an empty image list
                // along with title and URL.
                params.putInt(
                        "req_type",
                        0
                )
                params.putString("summary", context.getString(R.string.app_name))
                params.putString("title", shareContent)
                params.putString("targetUrl", url)
                params.putStringArrayList("imageUrl", ArrayList())
                App.tencent!!.shareToQzone(context, params, qqShareListener)
            }
            6 -> {
                // This branch sets no req_type key, unlike the image share's friend branch.
                params = Bundle()
                params.putString("appName", context.getString(R.string.app_name))
                params.putString("targetUrl", url)
                params.putString("title", shareContent)
                params.putInt("cflag", type)
                App.tencent!!.shareToQQ(context, params, qqShareListener)
            }
        }
    }

    /**
     * 微博分享
     * @param shareHandler
     * @param shareContent
     * @param url
     */
    fun shareWbForAddress(shareHandler: WbShareHandler, shareContent: String, url: String) {
        val textObject = TextObject()
        // Text and URL are joined with no separator, so "abc" and "xyz" become "abcxyz".
        textObject.text = shareContent + url
        val messageWB = WeiboMultiMessage()
        messageWB.textObject = textObject
        shareHandler.shareMessage(messageWB, false)
    }
}
