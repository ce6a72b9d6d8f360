/*
 * Hands a FansAndAttentionWrapper's code and the presenter's view to generalAnalysisResponse with
 * a new FollowerListSuccess, which keeps this handler so it can reach the view later.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.FansAndAttentionWrapper

internal class FollowerListResponseHandler(val presenter: SquarePresenter):(FansAndAttentionWrapper) -> Unit{
    override fun invoke(wrapper: FansAndAttentionWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,FollowerListSuccess(this,wrapper),FollowerListError)
    }
}
