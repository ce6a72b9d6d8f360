/*
 * Routes an OrderListWrapper through generalAnalysisResponse. Its success action gives
 * wrapper.data to the view as 10405, and its failure action is empty.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.OrderListWrapper

class BillListByAugurCallback(private val presenter: AugursPresenter) : (OrderListWrapper) -> Unit {
    override fun invoke(wrapper: OrderListWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            presenter.view?.success(10405, wrapper.data)
        }, {})
    }
}
