/*
 * Feeds the unread-message response to generalAnalysisResponse. On success the view, read again at
 * that moment, gets the total; if the view is null, nothing happens.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.MsgUnreadWrapper

class UnReadMsgCallback(private val presenter: AugursPresenter) : (MsgUnreadWrapper) -> Unit {

    override fun invoke(wrapper: MsgUnreadWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // The unread message total under 10426; a failure sends nothing.
            presenter.view?.success(10426, wrapper.data)
        }, {})
    }
}
