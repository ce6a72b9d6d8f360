/*
 * Forwards the wrapper's data to the view under 10131, going through handler.presenter; delivery
 * is skipped when the view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper

internal class ReceiveEvaluateSuccess(private val handler:ReceiveEvaluateResponseHandler,private val wrapper:ReceiveEvaluateWrapper):()->Unit{
    override fun invoke() {
        handler.presenter.view?.success(10131, wrapper.data)
    }
}
