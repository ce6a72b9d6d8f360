/*
 * Handles a topic-by-id response of type TopicCurrentWrapper. Each call builds a new
 * TopicByIdSuccess for that response, then passes the response code, the presenter's view, the
 * success callback and TopicByIdError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class TopicByIdHandler(
        val presenter: SquarePresenter
) : (TopicCurrentWrapper) -> Unit {
    override fun invoke(it: TopicCurrentWrapper) {
        generalAnalysisResponse(it.code, presenter.view, TopicByIdSuccess(this, it), TopicByIdError)
    }
}
