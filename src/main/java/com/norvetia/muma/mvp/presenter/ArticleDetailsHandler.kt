/*
 * Routes each ArticleDetailsWrapper response through generalAnalysisResponse, together with a
 * success callback built for that response and the shared error object.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ArticleDetailsWrapper

class ArticleDetailsHandler internal constructor(val presenter: SquarePresenter) :
        (ArticleDetailsWrapper) -> Unit {
    override fun invoke(it: ArticleDetailsWrapper) {
        // The cast throws for a non-null view that is not an IBaseView.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?,
                ArticleDetailsSuccess(this, it), ArticleDetailsError)
    }
}
