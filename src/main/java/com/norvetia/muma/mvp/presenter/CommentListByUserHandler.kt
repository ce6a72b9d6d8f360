/*
 * Passes each CommentListByUserWrapper's code and the presenter's view to generalAnalysisResponse,
 * with a per-response success callback and the CommentListByUserError singleton.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CommentListByUserWrapper

class CommentListByUserHandler internal constructor(val presenter: SquarePresenter) :
        (CommentListByUserWrapper) -> Unit {
    override fun invoke(it: CommentListByUserWrapper) {
        // A non-null view that is not an IBaseView makes this cast throw.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?,
                CommentListByUserSuccess(this, it), CommentListByUserError)
    }
}
