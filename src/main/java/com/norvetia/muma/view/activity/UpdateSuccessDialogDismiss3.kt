/*
 * Closes the dialog when any of its buttons is clicked, ignoring the index. A null dialog throws
 * NullPointerException.
 */
package com.norvetia.muma.view.activity

import android.content.DialogInterface

internal object UpdateSuccessDialogDismiss3 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
