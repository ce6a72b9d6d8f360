/*
 * Success step that hands the comment wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.CommentWrapper

internal class SquarePresenterGetTalkListByCommentSuccess(
        private val outer: SquarePresenterGetTalkListByCommentLambda,
        private val wrapper: CommentWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is delivered; 10115 differs from the codes used by the
        // sibling handlers.
        outer.presenter.view?.success(10115, wrapper.data)
    }
}
