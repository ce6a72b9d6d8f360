package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.WalletDetailWrapper

class WalletDetailCallback(private val presenter: AugursPresenter) : (WalletDetailWrapper) -> Unit {

    override fun invoke(wrapper: WalletDetailWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // A page of wallet entries under 10418; a failure sends nothing.
            presenter.view?.success(10418, wrapper.data)
        }, {})
    }
}
