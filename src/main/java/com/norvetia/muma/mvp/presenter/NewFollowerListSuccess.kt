/*
 * Sends wrapper.data to the presenter's view with code 10110, reaching it through the handler; a
 * null view gets nothing.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

internal class NewFollowerListSuccess(private val handler:NewFollowerListResponseHandler,private val wrapper:FansAndAttentionWrapper):()->Unit{
    override fun invoke() {
        handler.presenter.view?.success(10110, wrapper.data)
    }
}
