/*
 * A stateless string handler that does nothing with its message.
 */
package com.norvetia.muma.mvp.presenter

internal object SquarePresenterGetTalkListError : (String) -> Unit {
    override fun invoke(it: String) {}
}
