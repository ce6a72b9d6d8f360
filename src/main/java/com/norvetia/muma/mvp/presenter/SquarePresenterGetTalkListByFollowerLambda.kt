/*
 * Callback for a follower talk list response that builds a success handler bound to it and sends
 * both handlers to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListByFollowerLambda(internal val presenter: SquarePresenter) : (TalkWrapper) -> Unit {

    override fun invoke(wrapper: TalkWrapper) {

        // Passes the response code and the presenter's view, which may be null, together with both
        // handlers.
        generalAnalysisResponse(
                wrapper.code, presenter.view,
                SquarePresenterGetTalkListByFollowerSuccess(this, wrapper), SquarePresenterGetTalkListByFollowerError
        )
    }
}
