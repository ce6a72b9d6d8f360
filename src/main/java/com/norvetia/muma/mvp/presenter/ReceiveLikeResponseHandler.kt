/*
 * Runs a ReceiveLikeWrapper through generalAnalysisResponse with a ReceiveLikeSuccess tied to this
 * handler and wrapper, plus the shared ReceiveLikeError object, which ignores its message.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ReceiveLikeWrapper

internal class ReceiveLikeResponseHandler(val presenter: SquarePresenter):(ReceiveLikeWrapper) -> Unit{
    override fun invoke(wrapper: ReceiveLikeWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,ReceiveLikeSuccess(this,wrapper),ReceiveLikeError)
    }
}
