/*
 * Routes a GeneralWrapper response through generalAnalysisResponse with its code, the presenter's
 * view cast to IBaseView?, and handlers bound to this result; here the success and error paths
 * report different numbers, 10409 and 10410.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterFinishCommunication1(internal val presenter: AugursPresenter) : (GeneralWrapper) -> Unit {
    override fun invoke(result: GeneralWrapper) {
        generalAnalysisResponse(
                result.code,
                presenter.view as IBaseView?,
                AugursPresenterFinishCommunication1Success(this, result),
                AugursPresenterFinishCommunication1Error(this, result)
        )
    }

}
