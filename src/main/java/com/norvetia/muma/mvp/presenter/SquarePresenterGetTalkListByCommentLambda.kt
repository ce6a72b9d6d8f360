/*
 * Callback that receives a comment-based talk list response, builds a success handler bound to it,
 * and passes both handlers to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CommentWrapper

internal class SquarePresenterGetTalkListByCommentLambda(internal val presenter: SquarePresenter) : (CommentWrapper) -> Unit {

    override fun invoke(wrapper: CommentWrapper) {

        // Passes along the wrapper's code and the presenter's view, which is nullable, so the
        // helper can choose a branch.
        generalAnalysisResponse(
                wrapper.code, presenter.view,
                SquarePresenterGetTalkListByCommentSuccess(this, wrapper), SquarePresenterGetTalkListByCommentError
        )
    }
}
