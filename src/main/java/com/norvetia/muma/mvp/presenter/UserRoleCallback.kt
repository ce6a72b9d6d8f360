/*
 * Routes the role response through generalAnalysisResponse. The success lambda reads
 * presenter.view again, so a view that is null by then receives nothing.
 */
package com.norvetia.muma.mvp.presenter

import com.norvetia.muma.extension.generalAnalysisResponse
import com.norvetia.muma.mvp.model.UserRoleWrapper

class UserRoleCallback(private val presenter: AugursPresenter) : (UserRoleWrapper) -> Unit {

    override fun invoke(wrapper: UserRoleWrapper) {
        generalAnalysisResponse(wrapper.code, presenter.view, {
            // The user's roles under 10425; a failure sends nothing.
            presenter.view?.success(10425, wrapper.data)
        }, {})
    }
}
