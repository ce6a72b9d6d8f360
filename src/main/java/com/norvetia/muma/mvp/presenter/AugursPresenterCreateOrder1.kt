/*
 * Turns an OrderWrapper response into view callbacks by giving generalAnalysisResponse its code,
 * the view cast to IBaseView?, and success and error handlers that each keep this result.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.OrderWrapper

internal class AugursPresenterCreateOrder1(internal val presenter: AugursPresenter) : (OrderWrapper) -> Unit {
    override fun invoke(result: OrderWrapper) {
        generalAnalysisResponse(
            result.code,
            presenter.view as IBaseView?,
            AugursPresenterCreateOrder1Success(this, result),
            AugursPresenterCreateOrder1Error(this, result)
        )
    }
}
