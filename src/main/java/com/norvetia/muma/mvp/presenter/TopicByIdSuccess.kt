/*
 * Success callback for a topic fetched by id: it sends only wrapper.data to the presenter's view
 * under code 10112, and nothing happens if view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class TopicByIdSuccess(
        private val handler: TopicByIdHandler,
        private val wrapper: TopicCurrentWrapper
): () -> Unit {
    override fun invoke() {
        handler.presenter.view?.success(10112, wrapper.data)
    }
}
