/*
 * Passes a product response to generalAnalysisResponse. Its success action sends wrapper.data to
 * the view as 10403, and its failure action is empty.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.AugursProductWrapper

class AugursProductCallback(private val presenter: AugursPresenter) : (AugursProductWrapper) -> Unit {

    override fun invoke(wrapper: AugursProductWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            presenter.view?.success(10403, wrapper.data)
        }, {})
    }
}
