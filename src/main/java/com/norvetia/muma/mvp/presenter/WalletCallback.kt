/*
 * Passes the wallet response code and the presenter's view to generalAnalysisResponse. Its success
 * branch forwards the data only while the view is still set.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.WalletWrapper

class WalletCallback(private val presenter: AugursPresenter) : (WalletWrapper) -> Unit {

    override fun invoke(wrapper: WalletWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // The wallet under 10417; a failure sends nothing.
            presenter.view?.success(10417, wrapper.data)
        }, {})
    }
}
