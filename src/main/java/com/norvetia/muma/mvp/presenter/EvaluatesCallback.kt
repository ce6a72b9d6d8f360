package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.BillCommentWrapper

class EvaluatesCallback(private val presenter: AugursPresenter) : (BillCommentWrapper) -> Unit {

    override fun invoke(wrapper: BillCommentWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // A page of the augur's evaluations under 10415; a failure sends nothing.
            presenter.view?.success(10415, wrapper.data)
        }, {})
    }
}
