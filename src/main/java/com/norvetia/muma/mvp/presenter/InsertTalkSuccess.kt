/*
 * Success callback for an inserted talk: it sends the whole wrapper to the presenter's view under
 * code 10100, reaching the view through the handler when invoked.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertTalkSuccess(
        private val handler: InsertTalkHandler,
        private val wrapper: GeneralWrapper
): () -> Unit {
    override fun invoke() {
        handler.presenter.view?.success(10100, wrapper)
    }
}
