/*
 * Success callback for one CommentListByUserWrapper; invoking it delivers the wrapper's data to
 * the presenter's view with type code 10120.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.CommentListByUserWrapper

class CommentListByUserSuccess internal constructor(private val handler: CommentListByUserHandler,
                                                    private val wrapper: CommentListByUserWrapper) : () -> Unit {
    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // No delivery happens when the view is null at call time.
        handler.presenter.view?.success(10120, wrapper.data)
    }

}
