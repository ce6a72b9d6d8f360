/*
 * Dismisses the dialog whose button was pressed, whatever the button index. A null dialog throws
 * NullPointerException.
 */
package com.norvetia.muma.view.activity

import android.content.DialogInterface

internal object UpdateProfileDialogDismiss3 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
