/*
 * Shows a bottom sheet for choosing between two sex options and reports the choice through a
 * callback. create maps the incoming sex string to index, builds and sizes the Dialog, highlights
 * the matching label and indicator, and attaches the two row listeners. index is the state shared
 * by the initial highlight and both click handlers. Each tap passes the fixed string for its row
 * to the callback and then dismisses the dialog.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager

class SelectUserSexDialog(private val ctx: Context) {//选择性别 弹窗

    /**
     * Holds the dialog built by the latest create call; each call builds a new one and replaces
     * it.
     */
    private lateinit var mDialog: Dialog

    /**
     * 1 means the "男" row is selected and 2 means the "女" row; create resets it from its argument
     * and the click handlers update it.
     */
    internal var index = 1

    companion object {
        /**
         * Only wraps the constructor, so callers can write
         * SelectUserSexDialog.init(ctx).create(...).
         */
        fun init(ctx: Context): SelectUserSexDialog = SelectUserSexDialog(ctx)
    }

    fun create(sex: String, selectSexEvent: ((sex: String) -> Unit)) {//注入 选择结果事件
        /*
        * 获取传入性别
        * 设定显示布局*/
        index = when (sex.length) {
            // An empty string defaults to 1, the same as "男"; any other non-empty value maps to 2,
            // including "女" or an unexpected string.
            0 -> 1
            else -> when (sex) {
                "男" -> 1
                else -> 2
            }
        }
        // The width leaves ctx.dp2px(8) on each side of the screen. The height is 193 when the
        // density is exactly 2f and 143 otherwise, both passed through dp2px; for example, density
        // 3f gives 143.
        mDialog =
                Dialog.Builder(ctx).setContentView(R.layout.dialog_select_user_sex)
                        .setWindowSize(DisplayManager.getScreenWidth() - ctx.dp2px(8) * 2,
                                ctx.dp2px(
                                        when (DisplayManager.getDensity()) {//  分辨率
                                            2f -> 193
                                            else -> 143
                                        }))
                        .addAnimation(R.style.DialogAnimBottom)
                        .create()
        mDialog?.let { dialog ->
            dialog.window?.setGravity(Gravity.CENTER_HORIZONTAL)
            // The window sits at the bottom and is lifted by ctx.dp2px(8) through attributes.y,
            // matching the side margins.
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.attributes?.y = ctx.dp2px(8)
            // For the initial highlight, exactly one label/indicator pair is selected, chosen by
            // index.
            dialog.findViewById<TextView>(R.id.tv_text_man).isSelected = index == 1
            dialog.findViewById<TextView>(R.id.tv_text_women).isSelected = index == 2

            dialog.findViewById<View>(R.id.indicator_man).isSelected = index == 1
            dialog.findViewById<View>(R.id.indicator_women).isSelected = index == 2
            dialog.findViewById<LinearLayout>(R.id.ll_select_man).setOnClickListener(object :
                    View.OnClickListener {
                override fun onClick(v: View?) {
                    // If "男" is already selected the views are left as they are; otherwise the
                    // highlight moves to the "男" pair and index becomes 1. The callback fires in
                    // both cases, so choosing the current value again still reports it.
                    when (index) {
                        1 -> {
                        }
                        else -> {
                            dialog.findViewById<TextView>(R.id.tv_text_man).isSelected = true
                            dialog.findViewById<View>(R.id.indicator_man).isSelected = true
                            dialog.findViewById<TextView>(R.id.tv_text_women).isSelected = false
                            dialog.findViewById<View>(R.id.indicator_women).isSelected = false
                            index = 1
                        }
                    }
                    selectSexEvent.invoke("男")
                    dialog.dismiss()
                }
            })
            dialog.findViewById<LinearLayout>(R.id.ll_select_women)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // This mirrors the "男" handler: only index 1 triggers the switch to
                            // the "女" pair, and the callback always receives "女" before the dialog
                            // is dismissed.
                            when (index) {
                                1 -> {
                                    dialog.findViewById<TextView>(R.id.tv_text_man).isSelected =
                                            false
                                    dialog.findViewById<View>(R.id.indicator_man).isSelected = false
                                    dialog.findViewById<TextView>(R.id.tv_text_women).isSelected =
                                            true
                                    dialog.findViewById<View>(R.id.indicator_women).isSelected =
                                            true
                                    index = 2
                                }
                                else -> {
                                }
                            }
                            selectSexEvent.invoke("女")
                            dialog.dismiss()
                        }
                    })
            // The dialog is shown right away, because create returns nothing for the caller to
            // show later.
            dialog.show()
        }
    }

}
