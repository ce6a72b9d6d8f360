/*
 * Delivers the wrapper's data to the presenter's view under code 10122; nothing happens if the
 * view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class IsFollowSuccess(private val handler:IsFollowResponseHandler,private val wrapper:GeneralWrapper):()->Unit{
    override fun invoke() {
        handler.presenter.view?.success(10122, wrapper.data)
    }
}
