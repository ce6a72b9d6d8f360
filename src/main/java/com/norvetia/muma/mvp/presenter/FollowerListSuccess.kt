package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

internal class FollowerListSuccess(private val handler:FollowerListResponseHandler,private val wrapper:FansAndAttentionWrapper):()->Unit{
    override fun invoke() {
        // Shares code 10109 with FollowListSuccess; a null view silently drops the data.
        handler.presenter.view?.success(10109, wrapper.data)
    }
}
