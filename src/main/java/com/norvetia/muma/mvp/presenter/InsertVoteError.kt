/*
 * Singleton error callback for inserting a vote, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object InsertVoteError : (String) -> Unit {

    override fun invoke(it: String) {

    }
}
