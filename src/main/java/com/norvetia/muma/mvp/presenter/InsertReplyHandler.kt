/*
 * Handles an insert-reply response. Each call builds a new InsertReplySuccess bound to this
 * handler and that response, then passes the response code, the presenter's view, the success
 * callback and InsertReplyError to generalAnalysisResponse.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertReplyHandler(
        val presenter: SquarePresenter
): (GeneralWrapper) -> Unit {
    override fun invoke(it: GeneralWrapper) {
        generalAnalysisResponse(it.code, presenter.view, InsertReplySuccess(this, it), InsertReplyError)
    }
}
