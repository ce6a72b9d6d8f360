/*
 * Builds a centered two-button confirmation dialog whose content text and callbacks are passed to
 * create(). create() must run before show() or dismiss(), because both use the lateinit dialog it
 * assigns, and each call to create() replaces that dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager

class MumaTipTextDialog(private val ctx: Context) {

    companion object {

        fun init(ctx: Context): MumaTipTextDialog {
            return MumaTipTextDialog(ctx)
        }
    }


    private lateinit var mDialog: Dialog

    fun create(content: String, cancelListener: () -> Unit, confirmListener: () -> Unit): MumaTipTextDialog {

        // Denser screens get a taller window: density 3.0 picks dp_227, while exactly 2.0 is not
        // greater and picks dp_177.
        val height = ctx.resources.getDimension(if (DisplayManager.density > 2.0f) R.dimen.dp_227 else R.dimen.dp_177).toInt()


        // The width is the screen width minus a dp_30 margin on each side.
        mDialog = Dialog.Builder(ctx)
                .setCanceledOnTouchOutside(false)
                .setContentView(R.layout.dialog_tip_text_dialog)
                .setWindowSize(DisplayManager.screenWidth - ctx.resources.getDimension(R.dimen.dp_30).toInt() * 2, height)
                .create()

        mDialog.window.setGravity(Gravity.CENTER)

        (mDialog as android.app.Dialog).run {
            findViewById<TextView>(R.id.tv_content).text = content
            // Each button runs its callback first and then dismisses the dialog.
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                confirmListener.invoke()
                mDialog.dismiss()
            }
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                cancelListener.invoke()
                mDialog.dismiss()
            }
        }
        return this
    }


    fun dismiss() {
        mDialog.dismiss()
    }

    fun show() {
        mDialog.show()
    }
}
