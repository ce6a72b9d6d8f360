/*
 * Handles a click on the profile screen by opening the date selection dialog, whose picked result
 * goes to AddClickListener2DateCallback.
 */
package com.norvetia.muma.view.activity

import android.view.View
import com.norvetia.muma.view.widget.dialog.SelectDateDialog

internal class AddClickListener2(internal val activity: UpdateUserProfileActivity): View.OnClickListener {
  override fun onClick(view: View) {
    SelectDateDialog.init(activity).create(AddClickListener2DateCallback(this))
  }
}
