/*
 * Success callback for the topic list: it sends only wrapper.data to the presenter's view under
 * code 10103, and nothing happens if view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TopicListWrapper

internal class TopicListSuccess(
        private val handler: TopicListHandler,
        private val wrapper: TopicListWrapper
): () -> Unit {
    override fun invoke() {
        handler.presenter.view?.success(10103, wrapper.data)
    }
}
