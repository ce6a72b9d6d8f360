/*
 * Handles an insert-talk response. Each call builds a new InsertTalkSuccess bound to this handler
 * and that response, then passes the response code, the presenter's view, the success callback and
 * InsertTalkError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertTalkHandler(
        val presenter: SquarePresenter
): (GeneralWrapper) -> Unit {
    override fun invoke(it: GeneralWrapper) {
        generalAnalysisResponse(it.code, presenter.view, InsertTalkSuccess(this, it), InsertTalkError)
    }
}
