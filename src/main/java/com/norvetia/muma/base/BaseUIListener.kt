/*
 * Shows a toast for each IUiListener outcome: completion, an error with its message appended, or a
 * cancel. With a null context nothing is shown.
 */
package com.norvetia.muma.base

import android.content.Context
import com.norvetia.muma.extension.toast
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * QQ 分享结果回调：以 toast 提示结果
 */
open class BaseUIListener(private val context: Context?) : IUiListener {

    override fun onComplete(response: Any?) {
        context?.toast("分享成功")
    }

    override fun onError(e: UiError?) {
        context?.toast("分享失败：${e?.errorMessage ?: ""}")
    }

    override fun onCancel() {
        context?.toast("分享取消")
    }
}
