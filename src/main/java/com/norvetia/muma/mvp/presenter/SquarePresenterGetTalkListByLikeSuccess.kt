/*
 * Success step that hands the like wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkLikeWrapper

internal class SquarePresenterGetTalkListByLikeSuccess(
        private val outer: SquarePresenterGetTalkListByLikeLambda,
        private val wrapper: TalkLikeWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10114.
        outer.presenter.view?.success(10114, wrapper.data)
    }
}
