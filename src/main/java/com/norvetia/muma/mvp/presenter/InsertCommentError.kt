/*
 * Singleton error callback for inserting a comment, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object InsertCommentError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
