/*
 * Success handler that reports 10419, the same number its error path uses, with the wrapper's
 * message to the view, if any.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateExpense1Success(private val outer: AugursPresenterCreateExpense1, private val result: GeneralWrapper) : () -> Unit {
    override fun invoke() {
        outer.presenter.view?.success(10419, result.message)
    }

}
