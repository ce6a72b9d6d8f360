/*
 * On click, opens the same shared selectAddress picker, but sends its result to the
 * current-address callback instead.
 */
package com.norvetia.muma.view.activity

import android.view.View

internal class AddClickListener6(internal val activity: UpdateUserProfileActivity): View.OnClickListener {
  override fun onClick(view: View) {
    activity.selectAddress.create(AddClickListener6AddressCallback(this))
  }
}
