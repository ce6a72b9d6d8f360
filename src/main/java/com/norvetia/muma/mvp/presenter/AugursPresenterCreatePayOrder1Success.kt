/*
 * Success handler that sends the wrapper's data, not its message, under 10422 to the view when it
 * is non-null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreatePayOrder1Success(private val outer: AugursPresenterCreatePayOrder1, private val result: GeneralWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10422, result.data)
    }

}
