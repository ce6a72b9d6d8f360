/*
 * Error handler that picks the number from the string it gets: "0300" reports 10423 and any other
 * value reports 10422, the success number; both send the wrapper's message.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class AugursPresenterCreatePayOrder1Error(private val outer: AugursPresenterCreatePayOrder1, private val result: GeneralWrapper) : (String) -> Unit {
    override fun invoke(it: String) {
        // error code "0300" is reported under its own request code
        when (it) {
            "0300" -> outer.presenter.view?.error(10423, result.message)
            else -> outer.presenter.view?.error(10422, result.message)
        }
    }

}
