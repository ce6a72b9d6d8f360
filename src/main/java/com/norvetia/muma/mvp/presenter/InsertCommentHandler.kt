/*
 * Handles an insert-comment response. Each call builds a new InsertCommentSuccess bound to this
 * handler and that response, then passes the response code, the presenter's view, the success
 * callback and InsertCommentError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertCommentHandler(
        val presenter: SquarePresenter
): (GeneralWrapper) -> Unit {

    override fun invoke(it: GeneralWrapper) {
        generalAnalysisResponse(it.code, presenter.view, InsertCommentSuccess(this, it), InsertCommentError)
    }
}
