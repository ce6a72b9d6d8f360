/*
 * Sends a TalkWrapper's code and the presenter's view to generalAnalysisResponse, with a per-call
 * TalkListSuccess holding this wrapper and TalkListError as the error callback.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.base.IBaseView
import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.TalkWrapper

internal class TalkListResponseHandler(val presenter: SquarePresenter):(TalkWrapper) -> Unit{
    override fun invoke(wrapper: TalkWrapper) {
        generalAnalysisResponse(wrapper.code,presenter.view as IBaseView?,TalkListSuccess(this,wrapper),TalkListError)
    }
}
