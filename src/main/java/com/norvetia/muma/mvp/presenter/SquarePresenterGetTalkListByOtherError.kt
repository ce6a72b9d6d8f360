/*
 * Error handler that takes a message string and discards it, doing nothing.
 */
package com.norvetia.muma.mvp.presenter

internal object SquarePresenterGetTalkListByOtherError : (String) -> Unit {
    override fun invoke(it: String) {}
}
