/*
 * Success handler reporting 10409 with the wrapper's message; errors from the same response arrive
 * as 10410 instead.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterFinishCommunication1Success(private val outer: AugursPresenterFinishCommunication1, private val result: GeneralWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10409, result.message)
    }

}
