/*
 * Sends each CommentListWrapper response through generalAnalysisResponse, pairing a
 * CommentListSuccess for that response with the CommentListError singleton.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CommentListWrapper

class CommentListHandler internal constructor(val presenter: SquarePresenter) : (CommentListWrapper) -> Unit {
    override fun invoke(it: CommentListWrapper) {
        // The cast throws for a non-null view that is not an IBaseView.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?, CommentListSuccess(this, it), CommentListError)
    }
}
