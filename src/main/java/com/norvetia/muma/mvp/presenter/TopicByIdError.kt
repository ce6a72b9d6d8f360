/*
 * Singleton error callback for fetching a topic by id, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object TopicByIdError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
