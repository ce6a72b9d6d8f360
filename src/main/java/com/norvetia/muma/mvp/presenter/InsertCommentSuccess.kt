/*
 * Success callback for an inserted comment: it sends the whole wrapper, not just its data, to the
 * view under code 10121, reading view only when invoked.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertCommentSuccess(
        private val handler: InsertCommentHandler,
        private val wrapper: GeneralWrapper
): () -> Unit {
    override fun invoke() {
        handler.presenter.view?.success(10121, wrapper)
    }
}
