package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

internal class FollowListSuccess(private val handler:FollowListResponseHandler,private val wrapper:FansAndAttentionWrapper):()->Unit{
    override fun invoke() {
        // Shares code 10109 with FollowerListSuccess; a null view silently drops the data.
        handler.presenter.view?.success(10109, wrapper.data)
    }
}
