/*
 * Callback for the current-day topic response that builds a success handler bound to it and sends
 * both handlers to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class SquarePresenterGetTopicByCurrentDayLambda(internal val presenter: SquarePresenter) : (TopicCurrentWrapper) -> Unit {

    override fun invoke(wrapper: TopicCurrentWrapper) {

        // Passes the response code and the presenter's view, which may be null, together with both
        // handlers.
        generalAnalysisResponse(
                wrapper.code, presenter.view,
                SquarePresenterGetTopicByCurrentDaySuccess(this, wrapper), SquarePresenterGetTopicByCurrentDayError
        )
    }
}
