/*
 * Both outcomes reach the view here, each tagged 10401: the success action sends result.data to
 * success, and the failure action sends result.message to error.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.AugursWrapper

class AugursListCallback(private val presenter: AugursPresenter) : (AugursWrapper) -> Unit {
    override fun invoke(result: AugursWrapper) {
        generalAnalysisResponse(result.code, presenter.view, {
            presenter.view?.success(10401, result.data)
        }, {
            presenter.view?.error(10401, result.message)
        })
    }

}
