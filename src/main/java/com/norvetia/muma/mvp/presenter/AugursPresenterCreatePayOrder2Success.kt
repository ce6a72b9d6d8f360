/*
 * On success sends the PayOrderWrapper's data under 10422, the same number its error handler uses,
 * to the view if present.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.PayOrderWrapper

internal class AugursPresenterCreatePayOrder2Success(private val outer: AugursPresenterCreatePayOrder2, private val result: PayOrderWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10422, result.data)
    }

}
