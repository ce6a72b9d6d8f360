package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class TopicCurrentDaySuccess(
        private val handler: TopicCurrentDayHandler,
        private val wrapper: TopicCurrentWrapper
): () -> Unit {
    override fun invoke() {
        // Sends today's topic with tag 10102; a null view drops the result.
        handler.presenter.view?.success(10102, wrapper.data)
    }
}
