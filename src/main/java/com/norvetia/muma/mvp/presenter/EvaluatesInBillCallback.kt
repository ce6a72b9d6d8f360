/*
 * Passes the order-evaluation response code, the presenter's view and two lambdas to
 * generalAnalysisResponse. Only the success lambda does anything, and it reads the view again.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.AugurBillCommentWrapper

class EvaluatesInBillCallback(private val presenter: AugursPresenter) : (AugurBillCommentWrapper) -> Unit {

    override fun invoke(wrapper: AugurBillCommentWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // The order's evaluations under 10416; a failure sends nothing.
            presenter.view?.success(10416, wrapper.data)
        }, {})
    }
}
