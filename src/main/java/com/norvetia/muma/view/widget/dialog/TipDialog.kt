/*
 * Wraps a Dialog that shows a message with confirm and cancel buttons. create must run first,
 * because show and dismiss use the lateinit mDialog. It returns this, so calls can chain as
 * init(ctx).create(...).show().
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.view.widget.dialog.base.Dialog

class TipDialog(private val ctx: Context) {
    private lateinit var mDialog: Dialog

    companion object {
        fun init(ctx: Context): TipDialog = TipDialog(ctx)
    }

    fun create(
            content: String,
            cancelListener: (() -> Unit),
            confirmListener: (() -> Unit)
    ): TipDialog {
        // Taps outside the window do not cancel it. Each button runs its listener and then
        // dismisses the dialog.
        mDialog = Dialog.Builder(ctx).setCanceledOnTouchOutside(false)
                .setContentView(R.layout.dialog_tip).create()
        mDialog?.run {
            findViewById<TextView>(R.id.tv_content).text = content
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                confirmListener.invoke()
                dismiss()
            }//点击确认
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                cancelListener.invoke()
                dismiss()
            }//点击取消
        }
        return this

    }

    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }
}
