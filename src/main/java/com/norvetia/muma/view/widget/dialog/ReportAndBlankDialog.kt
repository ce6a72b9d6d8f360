/*
 * Builds a small undimmed popup pinned to the top-right corner, with a report row and an optional
 * second row. create() must run before show() or dismiss(). Its hasBlank flag picks the window
 * size and decides which row and which background are visible.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ImageView
import com.norvetia.muma.R
import com.norvetia.muma.extension.shouldVisible
import com.norvetia.muma.view.widget.dialog.base.Dialog

class ReportAndBlankDialog(private val ctx: Context) {

    companion object {

        fun init(ctx: Context): ReportAndBlankDialog {
            return ReportAndBlankDialog(ctx)
        }
    }


    private lateinit var mDialog: Dialog

    fun create(clickReport: () -> Unit, clickBlank: () -> Unit, hasBlank: Boolean = false): ReportAndBlankDialog {
        // With hasBlank true the window is dp_170 by dp_150; with it false the window is dp_138 by
        // dp_75.
        mDialog = Dialog.Builder(ctx)
                .setCanceledOnTouchOutside(true)
                .setContentView(R.layout.dialog_report_dialog)
                .setWindowSize(ctx.resources.getDimension(if (hasBlank) R.dimen.dp_170 else R.dimen.dp_138).toInt(), ctx.resources.getDimension(if (hasBlank) R.dimen.dp_150 else R.dimen.dp_75).toInt())
                .create()
        mDialog.window.setGravity(Gravity.TOP or Gravity.RIGHT)

        // With TOP|RIGHT gravity, x is an offset in from the right edge and y an offset down from
        // the top. Assigning attributes back applies the edited values.
        mDialog.window!!.run {
            val mWindowParams = attributes
            mWindowParams.dimAmount = 0.0f
            mWindowParams.x = ctx.resources.getDimension(R.dimen.dp_s10).toInt()
            mWindowParams.y = ctx.resources.getDimension(R.dimen.dp_34).toInt()
            attributes = mWindowParams
        }
        (mDialog as android.app.Dialog).run {
            // view_bg and iv_bg get opposite flags, so the background follows the layout that
            // hasBlank chose.
            findViewById<LinearLayout>(R.id.ll_blank).shouldVisible(hasBlank)
            findViewById<ImageView>(R.id.view_bg).shouldVisible(hasBlank)
            findViewById<ImageView>(R.id.iv_bg).shouldVisible(hasBlank.not())
            // Both rows invoke their callback and then dismiss the dialog. ll_blank keeps its
            // listener even when hasBlank is false.
            findViewById<LinearLayout>(R.id.ll_report).setOnClickListener {
                clickReport.invoke()
                mDialog.dismiss()
            }
            findViewById<LinearLayout>(R.id.ll_blank).setOnClickListener {
                clickBlank.invoke()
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
