/*
 * Success callback for an inserted reply: it sends the whole wrapper to the presenter's view under
 * code 10124, and nothing happens if view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertReplySuccess(
        private val handler: InsertReplyHandler,
        private val wrapper: GeneralWrapper
): () -> Unit {
    override fun invoke() {
        handler.presenter.view?.success(10124, wrapper)
    }
}
