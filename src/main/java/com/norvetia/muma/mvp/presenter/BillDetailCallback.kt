/*
 * Hands an OrderDetailWrapper to generalAnalysisResponse. Its success action sends wrapper.data to
 * the view tagged 10406, and its failure action does nothing.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.OrderDetailWrapper

class BillDetailCallback(private val presenter: AugursPresenter) : (OrderDetailWrapper) -> Unit {
    override fun invoke(wrapper: OrderDetailWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            presenter.view?.success(10406, wrapper.data)
        }, {

        })
    }
}
