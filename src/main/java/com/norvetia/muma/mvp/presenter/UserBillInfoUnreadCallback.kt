package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.UserUnReadWrapper

class UserBillInfoUnreadCallback(private val presenter: AugursPresenter) : (UserUnReadWrapper) -> Unit {

    override fun invoke(wrapper: UserUnReadWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // User-side unread counts go out under 10412; the augur side uses 10413.
            presenter.view?.success(10412, wrapper.data)
        }, {})
    }
}
