/*
 * Reports 10421 with the order wrapper's message to the view, if any, whatever string it receives.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.OrderWrapper

internal class AugursPresenterCreateOrder1Error(private val outer: AugursPresenterCreateOrder1, private val result: OrderWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.presenter.view?.error(10421, result.message)
    }

}
