package com.norvetia.muma.mvp.presenter

/**
 * Stateless object, so a single instance serves every current-day topic response.
 */
internal object TopicCurrentDayError : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
