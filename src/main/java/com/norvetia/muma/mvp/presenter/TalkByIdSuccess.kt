/*
 * Passes the wrapper's data to the presenter's view under code 10125; does nothing when there is
 * no view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkSingleWrapper

internal class TalkByIdSuccess(private val handler:TalkByIdResponseHandler,private val wrapper:TalkSingleWrapper):()->Unit{
    override fun invoke() {
        handler.presenter.view?.success(10125, wrapper.data)
    }
}
