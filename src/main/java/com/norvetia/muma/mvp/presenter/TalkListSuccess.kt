/*
 * Hands the TalkWrapper's data to the presenter's view with code 10101; a null view receives
 * nothing.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class TalkListSuccess(private val handler:TalkListResponseHandler,private val wrapper:TalkWrapper):()->Unit{
    override fun invoke() {
        handler.presenter.view?.success(10101, wrapper.data)
    }
}
