/*
 * Success callback holding one response; invoking it sends the response data to the presenter's
 * view with TYPE_GET_ARTICLE_DETAILS.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.contract.SquareContract
import com.norvetia.muma.mvp.model.ArticleDetailsWrapper

class ArticleDetailsSuccess internal constructor(private val handler: ArticleDetailsHandler,
                                                 private val wrapper: ArticleDetailsWrapper) : () -> Unit {

    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // The view is read when this runs, not at construction; if it is null, nothing is sent.
        handler.presenter.view?.success(SquareContract.TYPE_GET_ARTICLE_DETAILS, wrapper.data)
    }

}
