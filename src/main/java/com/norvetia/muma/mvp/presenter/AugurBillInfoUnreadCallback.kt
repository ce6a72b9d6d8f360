/*
 * Builds a success object holding this callback and the result, then passes it to
 * generalAnalysisResponse with the response code, the view and an empty failure action.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.AugurUnReadWrapper

class AugurBillInfoUnreadCallback(val presenter: AugursPresenter) : (AugurUnReadWrapper) -> Unit {
    override fun invoke(result: AugurUnReadWrapper) = generalAnalysisResponse(result.code, presenter.view, AugursPresenterGetAugurBillInfoUnread1Success(this, result), {})
}
