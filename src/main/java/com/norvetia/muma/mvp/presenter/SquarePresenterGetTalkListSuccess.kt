package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.mvp.model.TalkWrapper

internal class SquarePresenterGetTalkListSuccess(
        private val outer: SquarePresenterGetTalkListLambda,
        private val wrapper: TalkWrapper
) : () -> Unit {
    override fun invoke() {
        // Sends 10101 with wrapper.data. Skipped entirely when the view is null.
        outer.presenter.view?.success(10101, wrapper.data)
    }
}
