/*
 * Handles a topic-list response. Each call builds a new TopicListSuccess bound to this handler and
 * that TopicListWrapper, then passes the response code, the presenter's view, the success callback
 * and TopicListError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TopicListWrapper

internal class TopicListHandler(
        val presenter: SquarePresenter
): (TopicListWrapper) -> Unit {
    override fun invoke(it: TopicListWrapper) {
        generalAnalysisResponse(it.code ,presenter.view , TopicListSuccess(this, it), TopicListError)
    }
}
