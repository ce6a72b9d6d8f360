/*
 * Factory function returning a freshly constructed UserPresenter each time it is invoked.
 */
package com.norvetia.muma.view.activity

import com.norvetia.muma.mvp.presenter.UserPresenter

internal object UserPresenterProvider : () -> UserPresenter {
  override fun invoke(): UserPresenter = UserPresenter()
}
