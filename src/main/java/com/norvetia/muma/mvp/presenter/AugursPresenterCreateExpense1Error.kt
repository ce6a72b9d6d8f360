/*
 * Ignores its string argument and reports 10419 with the wrapper's message; nothing happens when
 * the view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreateExpense1Error(private val outer: AugursPresenterCreateExpense1, private val result: GeneralWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.presenter.view?.error(10419, result.message)
    }
}
