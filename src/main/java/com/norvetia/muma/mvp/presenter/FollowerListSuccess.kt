package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

internal class FollowerListSuccess(private val handler:FollowerListResponseHandler,private val wrapper:FansAndAttentionWrapper):()->Unit{
    override fun invoke() {
        // A null view silently drops the data.
        handler.presenter.view?.success(10109, wrapper.data)
    }
}
