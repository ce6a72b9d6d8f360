/*
 * Passes each ArticlesDailyWrapper's code, the presenter's view and a success callback bound to
 * that wrapper to generalAnalysisResponse, with ArticlesDailyError as the error branch.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ArticlesDailyWrapper

class ArticlesDailyHandler internal constructor(val presenter: SquarePresenter) :
        (ArticlesDailyWrapper) -> Unit {
    override fun invoke(it: ArticlesDailyWrapper) {
        // A non-null view that is not an IBaseView makes this cast throw.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?,
                ArticlesDailySuccess(this, it), ArticlesDailyError)
    }
}
