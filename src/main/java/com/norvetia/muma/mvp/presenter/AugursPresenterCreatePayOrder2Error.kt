/*
 * Reports 10422 with the PayOrderWrapper's message and ignores its string argument, so every error
 * from this path shares one number.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.PayOrderWrapper

internal class AugursPresenterCreatePayOrder2Error(private val outer: AugursPresenterCreatePayOrder2, private val result: PayOrderWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.presenter.view?.error(10422, result.message)
    }

}
