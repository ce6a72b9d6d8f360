/*
 * On success reports 10421 with the order wrapper's data, not its message, to the view when one
 * exists.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.OrderWrapper

internal class AugursPresenterCreateOrder1Success(private val outer: AugursPresenterCreateOrder1, private val result: OrderWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10421, result.data)
    }

}
