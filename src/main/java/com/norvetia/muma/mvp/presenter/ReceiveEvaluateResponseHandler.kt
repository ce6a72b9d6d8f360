/*
 * Passes a ReceiveEvaluateWrapper's code and the view to generalAnalysisResponse; the
 * ReceiveEvaluateSuccess is built on each call, so it holds this exact wrapper's data.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ReceiveEvaluateWrapper

internal class ReceiveEvaluateResponseHandler(val presenter: SquarePresenter):(ReceiveEvaluateWrapper) -> Unit{
    override fun invoke(wrapper: ReceiveEvaluateWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,ReceiveEvaluateSuccess(this,wrapper),ReceiveEvaluateError)
    }
}
