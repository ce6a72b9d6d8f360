/*
 * Receives a GeneralWrapper response and passes its code, the presenter's view cast to IBaseView?,
 * and success and error handlers built from the same result to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateExpense1(internal val presenter: AugursPresenter) : (GeneralWrapper) -> Unit {
    override fun invoke(result: GeneralWrapper) {
        generalAnalysisResponse(
            result.code,
            presenter.view as IBaseView?,
            AugursPresenterCreateExpense1Success(this, result),
            AugursPresenterCreateExpense1Error(this, result)
        )
    }
}
