/*
 * On click, converts the identity label's current text into a profession type with the activity's
 * getProfessionType. It then opens the identity dialog with that type and routes the choice to
 * AddClickListener4ProfessionCallback.
 */
package com.norvetia.muma.view.activity

import android.view.View
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.view.widget.dialog.SelectUserIdentifyDialog

internal class AddClickListener4(internal val activity: UpdateUserProfileActivity): View.OnClickListener {
  override fun onClick(view: View) {
    SelectUserIdentifyDialog.init(activity).create(activity.getProfessionType(activity.findViewById<TextView>(R.id.tv_user_identity).text.toString()), AddClickListener4ProfessionCallback(this))
  }
}
