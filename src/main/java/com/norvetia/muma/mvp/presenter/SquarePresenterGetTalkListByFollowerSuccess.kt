/*
 * Success step that hands the follower talk wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListByFollowerSuccess(
        private val outer: SquarePresenterGetTalkListByFollowerLambda,
        private val wrapper: TalkWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10106.
        outer.presenter.view?.success(10106, wrapper.data)
    }
}
