/*
 * Handles a PayOrderWrapper response the same way: generalAnalysisResponse gets its code, the view
 * as IBaseView?, and success and error handlers holding this result, both reporting under 10422.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.PayOrderWrapper

internal class AugursPresenterCreatePayOrder2(internal val presenter: AugursPresenter) : (PayOrderWrapper) -> Unit {
    override fun invoke(result: PayOrderWrapper) {
        generalAnalysisResponse(
            result.code,
            presenter.view as IBaseView?,
            AugursPresenterCreatePayOrder2Success(this, result),
            AugursPresenterCreatePayOrder2Error(this, result)
        )
    }
}
