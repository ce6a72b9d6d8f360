/*
 * Delivers wrapper.data to the presenter's view with code 10130; the null-checked call skips
 * delivery when there is no view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.ReceiveLikeWrapper

internal class ReceiveLikeSuccess(private val handler:ReceiveLikeResponseHandler,private val wrapper:ReceiveLikeWrapper):()->Unit {
    override fun invoke() {
        handler.presenter.view?.success(10130, wrapper.data)
    }
}
