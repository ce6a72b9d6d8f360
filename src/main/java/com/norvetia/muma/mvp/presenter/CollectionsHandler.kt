/*
 * Hands each CollectionWrapper response to generalAnalysisResponse along with a CollectionsSuccess
 * bound to that response and the CollectionsError singleton.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.CollectionWrapper

class CollectionsHandler internal constructor(val presenter: SquarePresenter) : (CollectionWrapper) -> Unit {
    override fun invoke(it: CollectionWrapper) {
        // A non-null view that is not an IBaseView makes this cast throw.
        generalAnalysisResponse(it.code, presenter.view as IBaseView?, CollectionsSuccess(this, it), CollectionsError)
    }
}
