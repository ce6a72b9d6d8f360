/*
 * Receives the WeChat SDK callback for a share: onCreate passes the launching intent to the shared
 * App.api, which calls back onResp with the result. onResp turns the error code into a toast and
 * closes the activity.
 */
package com.norvetia.muma.view.activity.wxapi

import android.app.Activity
import android.os.Bundle
import com.norvetia.muma.base.App
import com.norvetia.muma.extension.toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onResp(resp: BaseResp?) {
        // Any error code other than the three listed shows the generic returned message.
        val msg = when (resp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> "分享成功"

            BaseResp.ErrCode.ERR_USER_CANCEL -> "分享取消"

            BaseResp.ErrCode.ERR_AUTH_DENIED -> "分享被拒绝"

            else -> "分享返回"
        }
        toast(msg)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //接受微信信息
        App.api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }
}
