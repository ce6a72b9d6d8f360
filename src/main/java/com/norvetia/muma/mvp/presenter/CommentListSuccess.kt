/*
 * Success callback for one CommentListWrapper; invoking it passes the wrapper's data to the
 * presenter's view with code 10119.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.CommentListWrapper

class CommentListSuccess internal constructor(private val handler: CommentListHandler, private val wrapper: CommentListWrapper) : () -> Unit {
    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // Skipped if the view is null when this runs.
        handler.presenter.view?.success(10119, wrapper.data)
    }

}
