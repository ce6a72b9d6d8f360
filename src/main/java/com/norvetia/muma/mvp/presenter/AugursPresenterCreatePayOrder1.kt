/*
 * Sends a GeneralWrapper response through generalAnalysisResponse, supplying its code, the view
 * cast to IBaseView?, and handlers that share this result; success sends data under 10422, while
 * errors branch on their string.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreatePayOrder1(internal val presenter: AugursPresenter) : (GeneralWrapper) -> Unit {
    override fun invoke(result: GeneralWrapper) {
        generalAnalysisResponse(
                result.code,
                presenter.view as IBaseView?,
                AugursPresenterCreatePayOrder1Success(this, result),
                AugursPresenterCreatePayOrder1Error(this, result)
        )
    }

}
