/*
 * Success callback for one ArticlesDailyWrapper; invoking it hands the wrapper's data to the
 * presenter's view under type code 10105.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.ArticlesDailyWrapper

class ArticlesDailySuccess internal constructor(private val handler: ArticlesDailyHandler,
                                                private val wrapper: ArticlesDailyWrapper) : () -> Unit {

    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // A null view at call time means the data is dropped.
        handler.presenter.view?.success(10105, wrapper.data)
    }

}
