/*
 * Turns a vote response into a call to generalAnalysisResponse. It passes the response code, the
 * presenter's view (or null), a success callback that forwards the presenter and response, and a
 * failure callback that ignores its argument.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class ArticleVoteResponseHandler(private val presenter: SquarePresenter) : ((GeneralWrapper) -> Unit) {
    private inner class ArticleVoteSuccess(private val response: GeneralWrapper) : (() -> Unit) {
        override fun invoke() {
            // The full name is needed because the short name ArticleVoteSuccess resolves to this
            // inner class, which takes one argument.
            com.norvetia.muma.mvp.presenter.ArticleVoteSuccess(presenter, response).invoke()
        }
    }

    private object ArticleVoteFailure : ((Any?) -> Unit) {
        override fun invoke(data: Any?) {}
    }

    override fun invoke(response: GeneralWrapper) {
        // The as? cast yields null if presenter.view is not an IBaseView.
        generalAnalysisResponse(response.code, presenter.view as? IBaseView, ArticleVoteSuccess(response), ArticleVoteFailure)
    }
}
