/*
 * Receives a GeneralWrapper and hands generalAnalysisResponse its code, the presenter's view as
 * IBaseView?, and success and error handlers; both handlers report 10429 with the wrapper's
 * message.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateOrderReport1(internal val presenter: AugursPresenter) : (GeneralWrapper) -> Unit {
    override fun invoke(result: GeneralWrapper) {
        generalAnalysisResponse(
            result.code,
            presenter.view as IBaseView?,
            AugursPresenterCreateOrderReport1Success(this, result),
            AugursPresenterCreateOrderReport1Error(this, result)
        )
    }

}
