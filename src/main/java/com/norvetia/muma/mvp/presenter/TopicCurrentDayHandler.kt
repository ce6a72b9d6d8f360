/*
 * Handles a current-day topic response. Each call builds a new TopicCurrentDaySuccess bound to
 * this handler and that TopicCurrentWrapper, then passes the response code, the presenter's view,
 * the success callback and TopicCurrentDayError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class TopicCurrentDayHandler(
        val presenter: SquarePresenter
) : (TopicCurrentWrapper) -> Unit {
    override fun invoke(it: TopicCurrentWrapper) {
        generalAnalysisResponse(it.code, presenter.view, TopicCurrentDaySuccess(this, it), TopicCurrentDayError)
    }
}
