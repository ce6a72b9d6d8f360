/*
 * Success callback for one CollectionWrapper; invoking it sends the wrapper's data to the
 * presenter's view with code 10116.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.CollectionWrapper

class CollectionsSuccess internal constructor(private val handler: CollectionsHandler, private val wrapper: CollectionWrapper) : () -> Unit {
    override fun invoke() {
        notifySuccess()
    }

    private fun notifySuccess() {
        // Nothing is sent if the view is null when this runs.
        handler.presenter.view?.success(10116, wrapper.data)
    }

}
