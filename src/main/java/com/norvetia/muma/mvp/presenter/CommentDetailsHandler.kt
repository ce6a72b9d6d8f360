/*
 * Routes each EvaluateDetailsWrapper response through generalAnalysisResponse with a
 * CommentDetailsSuccess built for that response and the shared CommentDetailsError object.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.EvaluateDetailsWrapper

class CommentDetailsHandler internal constructor(val presenter: SquarePresenter) :
        (EvaluateDetailsWrapper) -> Unit {
    override fun invoke(it: EvaluateDetailsWrapper) {
        // The cast throws for a non-null view that is not an IBaseView.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?,
                CommentDetailsSuccess(this, it), CommentDetailsError)
    }
}
