/*
 * Success step that hands this talk wrapper's data to the presenter's view.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListByOtherSuccess(
        private val outer: SquarePresenterGetTalkListByOtherLambda,
        private val wrapper: TalkWrapper
) : () -> Unit {

    override fun invoke() {
        // If the view is null, nothing is sent; the data goes out under code 10127.
        outer.presenter.view?.success(10127, wrapper.data)
    }
}
