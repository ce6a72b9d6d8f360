/*
 * On click, reuses the activity's shared selectAddress picker and sends its result to the
 * birth-address callback.
 */
package com.norvetia.muma.view.activity

import android.view.View

internal class AddClickListener5(internal val activity: UpdateUserProfileActivity): View.OnClickListener {
  override fun onClick(view: View) {
    activity.selectAddress.create(AddClickListener5AddressCallback(this))
  }
}
