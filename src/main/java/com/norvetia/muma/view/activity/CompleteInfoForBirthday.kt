/*
 * Shows two embedded pickers: a year-month-day wheel for the birthday inside frame_layout, and a
 * two-column hour and minute wheel inside frame_layout_hour_minute. initViews builds both through
 * initTimePicker and keeps them in lateinit fields. The select listeners and the confirm handler
 * are empty, so choosing a value changes no state here.
 */
package com.norvetia.muma.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.TimePickerView
import com.telradex.base.reduce.State
import com.norvetia.muma.R
import com.norvetia.muma.base.BaseActivity
import com.norvetia.muma.extension.dealDoubleText
import com.norvetia.uilibrary.toolbar.CommonToolBar
import java.util.Calendar

class CompleteInfoForBirthday : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val starter = Intent(context, CompleteInfoForBirthday::class.java)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_complete_info_for_birthday
    }

    /**
     * Both are assigned in initTimePicker; reading either before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickerView: TimePickerView
    private lateinit var pickerViewHourMinute: OptionsPickerView<Any>

    override fun initViews() {
        findViewById<CommonToolBar>(R.id.ctb).addLeftIcon(
            1,
            R.drawable.icon_left_back,
            11,
            20
        ) { finish() }
        findViewById<TextView>(R.id.tv_page_flag).text =
            "2/4".dealDoubleText(
                1,
                "#FF7A80",
                "#020202"
            ) { }
        initTimePicker()
        addClickListener()
    }

    override fun onStateChange(state: State) {
    }

    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        // Calendar months are zero-based, so each month argument here is one less than the month
        // it names. This call also sets hour and minute to 0, while startDate and endDate keep the
        // current time of day.
        selectedDate.set(1998, 6, 31, 0, 0)

        val startDate = Calendar.getInstance()
        startDate.set(1960, 0, 23)
        val endDate = Calendar.getInstance()
        endDate.set(2018, 11, 31)

        // The boolean array enables the year, month and day columns and hides hour, minute and
        // second; the empty labels leave every column without a unit suffix.
        pickerView = TimePickerView.Builder(
            this,
            TimePickerView.OnTimeSelectListener { _, _ -> })
            .setLayoutRes(R.layout.pickerview_birthday) { }
            .setType(booleanArrayOf(true, true, true, false, false, false)) // 只显示年月日
            .setLabel("", "", "", "", "", "")
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setContentSize(16)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate) // 起始终止年月日设定
            .setDecorView(findViewById<FrameLayout>(R.id.frame_layout))
            .setOutSideCancelable(false)// default is true
            .setTextColorCenter(Color.BLACK)
            .setLineSpacingMultiplier(2.0f)
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .isDialog(false)//是否显示为对话框样式
            .build().apply {
                // The back key cannot dismiss the embedded picker, matching
                // setOutSideCancelable(false) above.
                setKeyBackCancelable(false)
                show(false)
            }


        // Same look as the date wheel, but built as an options picker because hours and minutes
        // come from string array resources rather than a Calendar range.
        pickerViewHourMinute = OptionsPickerView.Builder(
            this,
            OptionsPickerView.OnOptionsSelectListener { _, _, _, _ -> })
            .setLayoutRes(R.layout.options_pickview) { }
            .setContentTextSize(16)
            .setLineSpacingMultiplier(2.0f)
            .setDividerColor(Color.parseColor("#FF7A80"))
            .setTextColorOut(Color.parseColor("#ABABAB"))
            .setTextColorCenter(Color.BLACK)
            .setOutSideCancelable(false)
            .setDecorView(findViewById<FrameLayout>(R.id.frame_layout_hour_minute))
            .isDialog(false)//是否显示为对话框样式
            .build<Any>().apply {
                // Columns are given as independent lists, hours first and minutes second, and null
                // leaves out the third column.
                setNPicker(
                    resources.getStringArray(R.array.hours).toMutableList(),
                    resources.getStringArray(R.array.minute).toMutableList(),
                    null
                )
                show(false)
                setKeyBackCancelable(false)
                // Preselects index 1 in both the hour and the minute column, the second entry of
                // each array.
                setSelectOptions(1, 1)
            }
    }

    private fun addClickListener() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
        }
    }
}
