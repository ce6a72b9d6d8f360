/*
 * Success handler that reaches the view through its AugurBillInfoUnreadCallback owner and sends
 * the AugurUnReadWrapper's data under 10413.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.AugurUnReadWrapper

internal class AugursPresenterGetAugurBillInfoUnread1Success(private val outer: AugurBillInfoUnreadCallback, private val result: AugurUnReadWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10413, result.data)
    }

}
