/*
 * Factory function that constructs a new AnotherPresenter on every invocation.
 */
package com.norvetia.muma.view.activity

import com.norvetia.muma.mvp.presenter.AnotherPresenter

internal object AnotherPresenterProvider : () -> AnotherPresenter {
  override fun invoke(): AnotherPresenter = AnotherPresenter()
}
