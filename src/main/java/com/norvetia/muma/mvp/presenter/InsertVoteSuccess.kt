/*
 * Success callback for an inserted vote: it sends the whole wrapper to the presenter's view under
 * code 10126, and nothing happens if view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class InsertVoteSuccess(
        private val handler: InsertVoteHandler,
        private val wrapper: GeneralWrapper
): () -> Unit {

    override fun invoke() {
        handler.presenter.view?.success(10126, wrapper)
    }
}
