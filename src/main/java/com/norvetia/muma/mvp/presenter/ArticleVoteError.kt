/*
 * Singleton error callback for an article vote, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object ArticleVoteError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
