/*
 * Success step that hands the topic talk wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListByTopicSuccess(
        private val outer: SquarePresenterGetTalkListByTopicLambda,
        private val wrapper: TalkWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10113.
        outer.presenter.view?.success(10113, wrapper.data)
    }
}
