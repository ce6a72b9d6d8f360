/*
 * Feeds each ArticlesWrapper response into generalAnalysisResponse, creating a fresh
 * ArticlesSuccess for that response and reusing the ArticlesError singleton.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.ArticlesWrapper

class ArticlesHandler internal constructor(val presenter: SquarePresenter) :
        (ArticlesWrapper) -> Unit {
    override fun invoke(it: ArticlesWrapper) {
        // The cast throws for a non-null view that is not an IBaseView.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?,
                ArticlesSuccess(this, it), ArticlesError)
    }
}
