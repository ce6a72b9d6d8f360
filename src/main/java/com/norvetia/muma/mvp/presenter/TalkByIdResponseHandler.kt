/*
 * Passes a TalkSingleWrapper's code, the view and a TalkByIdSuccess built from this handler and
 * wrapper to generalAnalysisResponse, with TalkByIdError as the error callback.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TalkSingleWrapper

internal class TalkByIdResponseHandler(val presenter: SquarePresenter):(TalkSingleWrapper) -> Unit{
    override fun invoke(wrapper: TalkSingleWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,TalkByIdSuccess(this,wrapper),TalkByIdError)
    }
}
