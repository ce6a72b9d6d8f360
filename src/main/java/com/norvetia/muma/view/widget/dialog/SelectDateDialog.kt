/*
 * Shows a dialog pinned to the bottom of the screen with a date picker and an hour/minute picker,
 * and passes both results as strings to a callback when confirm is tapped. create builds the
 * window first, because initSelectDateView and initSelectHourMinute each embed their picker in a
 * frame found in mDialog. On confirm, returnData on each picker fires its select listener, which
 * writes selectDateStr or selectHourMinutes. The callback runs only after both have been written.
 */
package com.norvetia.muma.view.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.norvetia.muma.R
import com.norvetia.muma.extension.dp2px
import com.norvetia.muma.extension.getTime
import com.norvetia.muma.view.widget.dialog.base.Dialog
import com.norvetia.uilibrary.DisplayManager
import java.util.Calendar

class SelectDateDialog(private val ctx: Context) {

    /**
     * Filled from the hours and minute string arrays; the options listener looks up the selected
     * positions in these lists.
     */
    private var option1ItemList: List<String> = ArrayList()
    private var option2ItemList: List<String> = ArrayList()

    private lateinit var mDialog: Dialog


    lateinit var pickerView: TimePickerView

    var pickerViewHourMinute: OptionsPickerView<*>? = null

    /**
     * Both stay "" until a select listener writes them; they keep the last values confirmed.
     */
    var selectDateStr = ""
    var selectHourMinutes = ""

    fun create(clickConfirmDate: (String, String) -> Unit) {
        mDialog = Dialog.Builder(ctx)
            .setContentView(R.layout.dialog_select_date)
            .setWindowSize(
                DisplayManager.screenWidth
                        - (ctx.dp2px(8) * 2),
                ctx.dp2px(if (DisplayManager.density == 2F) 314 else 235)
            )
            .addAnimation(R.style.DialogAnimBottom)
            .create()
        mDialog.window.setGravity(Gravity.CENTER_HORIZONTAL)
        mDialog.window.setGravity(Gravity.BOTTOM)
        mDialog.window.attributes.y = ctx.dp2px(8)


        // Must follow the dialog creation, since both pickers look up their decor frames inside
        // mDialog.
        initSelectDateView()

        initSelectHourMinute()

        mDialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The pickers must report before the callback runs, otherwise it would get stale or
            // empty strings.
            pickerView.returnData()
            pickerViewHourMinute!!.returnData()
            clickConfirmDate(selectDateStr, selectHourMinutes)
            mDialog.dismiss()
        }

        mDialog.show()
    }


    private fun initSelectDateView() {
        //时间选择器
        // setRangDate设置起止时间(起始时间小于结束时间)
        // setDate()可设置默认时间，setRangDate()可设置范围
        val selectedDate = Calendar.getInstance()
        // Calendar months start at zero, so this default is 31 July 1998 at 00:00.
        selectedDate.set(1998, 6, 31, 0, 0)
        val startDate = Calendar.getInstance()
        // The range runs from 23 January 1960 to 31 December 2018 (month 11 is December).
        startDate.set(1960, 0, 23)
        val endDate = Calendar.getInstance()
        endDate.set(2018, 11, 31)


        // Each confirm stores the picked date as formatted by getTime.
        pickerView = TimePickerView.Builder(ctx, TimePickerView.OnTimeSelectListener { date, v -> selectDateStr = getTime(date) })
            .setLayoutRes(R.layout.pickerview_birthday, BirthdayLayoutListener)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setContentSize(16)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setDecorView(mDialog.findViewById<FrameLayout>(R.id.frame_layout_date))
            .setOutSideCancelable(false)
            .setTextColorCenter(Color.BLACK)
            .setLineSpacingMultiplier(2f)
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .isDialog(false)
            .build()
        pickerView.setKeyBackCancelable(false)
        pickerView.show(false)


    }

    private fun initSelectHourMinute() {

        option1ItemList = ctx.resources.getStringArray(R.array.hours).toMutableList()
        option2ItemList = ctx.resources.getStringArray(R.array.minute).toMutableList()

        val hourMinutePicker = OptionsPickerView.Builder(
            ctx,
            OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                selectHourMinutes = option1ItemList[options1] + ":" + option2ItemList[option2]
            }
        )
            .setLayoutRes(R.layout.options_pickview, HourMinuteLayoutListener)
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setDecorView(mDialog.findViewById<FrameLayout>(R.id.frame_layout_hour_minute))
            .isDialog(false)
            .build()

        // Two independent wheels; the null third list leaves no third column.
        hourMinutePicker.setNPicker(option1ItemList, option2ItemList, null)
        hourMinutePicker.setKeyBackCancelable(false)
        // Preselects index 1 of both the hours and minute arrays, which is the second entry of
        // each.
        hourMinutePicker.setSelectOptions(1, 1)
        hourMinutePicker.show(false)
        pickerViewHourMinute = hourMinutePicker
    }

    companion object {
        /**
         * Only constructs the dialog; create builds and shows it.
         */
        fun init(ctx: Context): SelectDateDialog {
            return SelectDateDialog(ctx)
        }
    }
}
