/*
 * Dismiss-on-click listener: every button press closes the dialog it belongs to. A null dialog
 * argument throws.
 */
package com.norvetia.muma.view.activity

import android.content.DialogInterface

internal object UpdateSuccessDialogDismiss5: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
