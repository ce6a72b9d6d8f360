/*
 * Button listener that closes its dialog regardless of which button fired. The dialog argument
 * must be non-null, or the call throws.
 */
package com.norvetia.muma.view.activity

import android.content.DialogInterface

internal object UpdateProfileDialogDismiss7 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
