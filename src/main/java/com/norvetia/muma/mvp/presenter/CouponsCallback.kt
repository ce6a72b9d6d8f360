/*
 * Turns a coupon response into a view update. generalAnalysisResponse gets the response code, the
 * presenter's view, a success lambda and an empty failure lambda.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CouponWrapper

class CouponsCallback(private val presenter: AugursPresenter) : (CouponWrapper) -> Unit {

    override fun invoke(wrapper: CouponWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // A page of coupons under 10420; a failure sends nothing.
            presenter.view?.success(10420, wrapper.data)
        }, {})
    }
}
