/*
 * Success callback for one ArticlesWrapper; invoking it passes the wrapper's data to the
 * presenter's view with type code 10104.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.ArticlesWrapper

class ArticlesSuccess internal constructor(private val handler: ArticlesHandler,
                                           private val wrapper: ArticlesWrapper) : () -> Unit {

    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // Skipped when the view is null at call time.
        handler.presenter.view?.success(10104, wrapper.data)
    }

}
