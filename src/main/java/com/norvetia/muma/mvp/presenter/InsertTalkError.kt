/*
 * Singleton error callback for inserting a talk, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object InsertTalkError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
