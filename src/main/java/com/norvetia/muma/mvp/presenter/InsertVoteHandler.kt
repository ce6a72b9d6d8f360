/*
 * Handles an insert-vote response. Each call builds a new InsertVoteSuccess bound to this handler
 * and that response, then passes the response code, the presenter's view, the success callback and
 * InsertVoteError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertVoteHandler(
        val presenter: SquarePresenter
): (GeneralWrapper) -> Unit {
    override fun invoke(it: GeneralWrapper) {
        generalAnalysisResponse(it.code, presenter.view, InsertVoteSuccess(this, it), InsertVoteError)
    }
}
