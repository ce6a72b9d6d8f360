/*
 * Shows a bottom-anchored dialog with three identity rows, each tied to a selection indicator, and
 * reports the chosen row's label to the caller. create builds, sizes and positions the dialog,
 * marks the indicator that matches the given index, wires the rows and shows it. The dialog field
 * is set only there. A tap hands the row's fixed label string to clickItem, moves the selection to
 * that row and dismisses the dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager

class SelectUserIdentifyDialog(private val ctx: Context) {
    companion object {
        fun init(ctx: Context): SelectUserIdentifyDialog {
            return SelectUserIdentifyDialog(ctx)
        }
    }

    private lateinit var mDialog: Dialog
    private var index = 1
    fun create(index: Int, clickItem: (str: String) -> Unit) {
        // Sizing follows the photo dialog's rule: width drops 8dp per side, and height is 195dp at
        // density exactly 2, otherwise 145dp.
        mDialog = Dialog.Builder(ctx)
                .setContentView(R.layout.dialog_select_user_identify)
                .setWindowSize(
                        DisplayManager.getScreenWidth() - dp2px(ctx, 8) * 2,
                        if (DisplayManager.getDensity() == 2f) dp2px(ctx, 195) else dp2px(ctx, 145)
                )
                .addAnimation(R.style.DialogAnimBottom)
                .create()
        mDialog.window.setGravity(Gravity.CENTER_HORIZONTAL)
        mDialog.window.setGravity(Gravity.BOTTOM)
        // Lifts the bottom-gravity dialog 10dp off the lower edge.
        mDialog.window.attributes.y = dp2px(ctx, 10)
        // Uses the create argument: index 2 selects only indicator_2, and values outside 1 to 3
        // leave all three unselected.
        mDialog.findViewById<View>(R.id.indicator_1).isSelected = index == 1
        mDialog.findViewById<View>(R.id.indicator_2).isSelected = index == 2
        mDialog.findViewById<View>(R.id.indicator_3).isSelected = index == 3
        mDialog.getView<LinearLayout>(R.id.ll_identify1).setOnClickListener {
            // The callback runs before the indicators change and the dialog closes.
            clickItem("学生党")
            mDialog.findViewById<View>(R.id.indicator_1).isSelected = true
            mDialog.findViewById<View>(R.id.indicator_2).isSelected = false
            mDialog.findViewById<View>(R.id.indicator_3).isSelected = false
            mDialog.dismiss()
        }
        mDialog.getView<LinearLayout>(R.id.ll_identify2).setOnClickListener {
            clickItem("搬砖族")
            mDialog.findViewById<View>(R.id.indicator_1).isSelected = false
            mDialog.findViewById<View>(R.id.indicator_2).isSelected = true
            mDialog.findViewById<View>(R.id.indicator_3).isSelected = false
            mDialog.dismiss()
        }
        mDialog.getView<LinearLayout>(R.id.ll_identify3).setOnClickListener {
            clickItem("自由人")
            mDialog.findViewById<View>(R.id.indicator_1).isSelected = false
            mDialog.findViewById<View>(R.id.indicator_2).isSelected = false
            mDialog.findViewById<View>(R.id.indicator_3).isSelected = true
            mDialog.dismiss()
        }
        mDialog.show()
    }
}
