/*
 * Success callback holding one FansAndAttentionWrapper and its FollowListResponseHandler; invoking
 * it sends the wrapper's data to that handler's presenter view with type code 10108.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

class FollowListSuccess internal constructor(private val handler: FollowListResponseHandler,
                                             private val wrapper: FansAndAttentionWrapper) : () -> Unit {
    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // The view is read at call time; when it is null, nothing is sent.
        handler.presenter.view?.success(10108, wrapper.data)
    }

}
