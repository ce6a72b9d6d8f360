package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ConsultFilterWrapper

class ConsultFilterCallback(private val presenter: AugursPresenter) : (ConsultFilterWrapper) -> Unit {

    override fun invoke(wrapper: ConsultFilterWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // The consult filter tags and types under 10424; a failure sends nothing.
            presenter.view?.success(10424, wrapper.data)
        }, {})
    }
}
