/*
 * Success callback for one EvaluateDetailsWrapper; invoking it forwards the wrapper's data to the
 * presenter's view with type code 10123.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.EvaluateDetailsWrapper

class CommentDetailsSuccess internal constructor(private val handler: CommentDetailsHandler,
                                                 private val wrapper: EvaluateDetailsWrapper) : () -> Unit {

    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // The view is looked up at call time; a null view gets nothing.
        handler.presenter.view?.success(10123, wrapper.data)
    }

}
