/*
 * Acts as a deferred success action. When invoked, it reaches the view through the callback's
 * presenter and sends result.data as 10428, or nothing without a view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.CashTipWrapper

class CashTipSuccess(private val callback: CashTipCallback, private val result: CashTipWrapper) : () -> Unit {

    override fun invoke() {
        callback.presenter.view?.success(10428, result.data)
    }
}
