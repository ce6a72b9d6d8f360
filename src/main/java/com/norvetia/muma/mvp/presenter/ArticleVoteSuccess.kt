/*
 * Success callback for an article vote: it sends only wrapper.data to the presenter's view under
 * code 10118, and nothing happens if view is null.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.GeneralWrapper

internal class ArticleVoteSuccess(
        private val presenter: SquarePresenter,
        private val wrapper: GeneralWrapper
): () -> Unit {
    override fun invoke() {
        presenter.view?.success(10118, wrapper.data)
    }
}
