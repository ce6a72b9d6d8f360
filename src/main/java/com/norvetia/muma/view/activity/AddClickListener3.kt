/*
 * On click, reads the sex label's current text and passes it to the sex selection dialog. The
 * dialog's choice returns through AddClickListener3SexCallback.
 */
package com.norvetia.muma.view.activity

import android.view.View
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.view.widget.dialog.SelectUserSexDialog

internal class AddClickListener3(internal val activity: UpdateUserProfileActivity): View.OnClickListener {
  override fun onClick(view: View) {
    SelectUserSexDialog.init(activity).create(activity.findViewById<TextView>(R.id.tv_user_sex).text.toString(), AddClickListener3SexCallback(this))
  }
}
