/*
 * Success step that hands the per-user talk wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListByUserIdSuccess(
        private val outer: SquarePresenterGetTalkListByUserIdLambda,
        private val wrapper: TalkWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10107.
        outer.presenter.view?.success(10107, wrapper.data)
    }
}
