/*
 * Singleton error callback for loading the topic list, typed to receive a String message.
 */
package com.norvetia.muma.mvp.presenter

internal object TopicListError : (String) -> Unit {
    override fun invoke(it: String) {

    }
}
