/*
 * Takes the same OrderListWrapper type as BillListByAugurCallback but tags its data 10404, so the
 * view can tell the two results apart.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.OrderListWrapper

class BillListByUserCallback(private val presenter: AugursPresenter) : (OrderListWrapper) -> Unit {

    override fun invoke(wrapper: OrderListWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            presenter.view?.success(10404, wrapper.data)
        }, {})
    }
}
