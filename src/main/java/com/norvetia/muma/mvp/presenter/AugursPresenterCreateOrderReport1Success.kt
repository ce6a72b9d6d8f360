/*
 * Success handler reporting 10429 with the wrapper's message, the same pair the error path sends,
 * through the nullable view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateOrderReport1Success(private val outer: AugursPresenterCreateOrderReport1, private val result: GeneralWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10429, result.message)
    }

}
