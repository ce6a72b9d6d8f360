/*
 * Passes a GeneralWrapper's code to generalAnalysisResponse with an IsFollowSuccess and
 * IsFollowError; the view cast lets null through but throws if a non-null view is not an
 * IBaseView.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class IsFollowResponseHandler(val presenter: SquarePresenter):(GeneralWrapper) -> Unit{
    override fun invoke(wrapper: GeneralWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,IsFollowSuccess(this,wrapper),IsFollowError)
    }
}
