package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CashTipWrapper

/**
 * Hands a successful cash tip to CashTipSuccess, which reads the view through presenter.
 */
class CashTipCallback(val presenter: AugursPresenter) : (CashTipWrapper) -> Unit {

    override fun invoke(result: CashTipWrapper) {
        generalAnalysisResponse(result.code, presenter.view, CashTipSuccess(this, result), {})
    }
}
