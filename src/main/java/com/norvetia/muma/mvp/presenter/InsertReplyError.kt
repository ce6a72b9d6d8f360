/*
 * Singleton error callback for inserting a reply, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object InsertReplyError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
