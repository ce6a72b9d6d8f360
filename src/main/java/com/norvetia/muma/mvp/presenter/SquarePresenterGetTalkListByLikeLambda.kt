/*
 * Callback for a like-based talk list response that builds a success handler bound to it and sends
 * both handlers to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TalkLikeWrapper

internal class SquarePresenterGetTalkListByLikeLambda(internal val presenter: SquarePresenter) : (TalkLikeWrapper) -> Unit {

    override fun invoke(wrapper: TalkLikeWrapper) {

        // Passes the response code and the presenter's view, which may be null, together with both
        // handlers.
        generalAnalysisResponse(
                wrapper.code, presenter.view,
                SquarePresenterGetTalkListByLikeSuccess(this, wrapper), SquarePresenterGetTalkListByLikeError
        )
    }
}
