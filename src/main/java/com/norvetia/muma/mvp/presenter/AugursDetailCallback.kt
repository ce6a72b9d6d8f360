/*
 * Forwards a detail response's code to generalAnalysisResponse. Its success action gives
 * wrapper.data to the view under 10402, and its failure action does nothing.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.AugursDetailWrapper

class AugursDetailCallback(private val presenter: AugursPresenter) : (AugursDetailWrapper) -> Unit {
    override fun invoke(wrapper: AugursDetailWrapper) =
            generalAnalysisResponse(wrapper.code, presenter.view, {
                // The safe call drops the data when the presenter has no view.
                presenter.view?.success(10402, wrapper.data)
            }, {})
}
