/*
 * Error handler reporting 10410, one above the success number 10409, with the wrapper's message;
 * the string argument is unused.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterFinishCommunication1Error(private val outer: AugursPresenterFinishCommunication1, private val result: GeneralWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        outer.presenter.view?.error(10410, result.message)
    }
}
