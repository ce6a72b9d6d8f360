/*
 * Error handler reporting 10429 and the wrapper's message; its string argument is unused and a
 * null view skips the call.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateOrderReport1Error(private val outer: AugursPresenterCreateOrderReport1, private val result: GeneralWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.presenter.view?.error(10429, result.message)
    }

}
