/*
 * Success step that hands the current-day topic wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TopicCurrentWrapper

internal class SquarePresenterGetTopicByCurrentDaySuccess(
        private val outer: SquarePresenterGetTopicByCurrentDayLambda,
        private val wrapper: TopicCurrentWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10102, not shared
        // with the talk list handlers.
        outer.presenter.view?.success(10102, wrapper.data)
    }
}
