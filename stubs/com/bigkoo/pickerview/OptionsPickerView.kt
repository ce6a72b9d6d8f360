/*
 * Stand-in for Android-PickerView 3.x's OptionsPickerView: one to three wheels of options, either
 * linked (setPicker: the second column lists the children of the first column's choice, the third
 * those of the second's) or independent (setNPicker). It keeps the chosen indices and hands them to
 * the OnOptionsSelectListener on returnData(). Written in Kotlin because the app calls both
 * build() and build<Any>() (two overloads below).
 */
package com.bigkoo.pickerview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.model.IPickerViewData
import com.bigkoo.pickerview.view.BasePickerView

class OptionsPickerView<T> private constructor(private val builder: Builder) : BasePickerView(
    builder.context, builder.layoutRes, builder.customListener, builder.decorView,
    builder.dialogStyle, builder.outSideCancelable, builder.bgColor, builder.contentTextSize, builder.textColorCenter
) {

    fun interface OnOptionsSelectListener {
        fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
    }

    private var items1: List<T> = emptyList()
    private var linked2: List<List<T>>? = null
    private var linked3: List<List<List<T>>>? = null
    private var free2: List<T>? = null
    private var free3: List<T>? = null
    private var linked = true
    private val wheels = ArrayList<NumberPicker>()

    /** Linked columns: options2[i] are the children of options1[i], options3[i][j] those of options2[i][j]. */
    fun setPicker(options1: List<T>, options2: List<List<T>>?, options3: List<List<List<T>>>?) {
        items1 = options1
        linked2 = options2
        linked3 = options3
        linked = true
        makeWheels(if (options3 != null) 3 else if (options2 != null) 2 else 1)
        refresh(0, 0, 0)
    }

    /** Independent columns. */
    fun setNPicker(options1: List<T>, options2: List<T>?, options3: List<T>?) {
        items1 = options1
        free2 = options2
        free3 = options3
        linked = false
        makeWheels(if (options3 != null) 3 else if (options2 != null) 2 else 1)
        refresh(0, 0, 0)
    }

    fun setSelectOptions(option1: Int, option2: Int = 0, option3: Int = 0) {
        refresh(option1, option2, option3)
    }

    /** Hands the chosen indices to the listener (0 for a column that is not shown). */
    fun returnData() {
        builder.listener?.onOptionsSelect(index(0), index(1), index(2), rootView)
    }

    private fun index(column: Int): Int = if (column < wheels.size) wheels[column].value else 0

    private fun makeWheels(count: Int) {
        wheelRow.removeAllViews()
        wheels.clear()
        for (i in 0 until count) {
            val wheel = addWheel()
            wheel.setOnValueChangedListener { _, _, _ -> if (linked) refresh(index(0), index(1), index(2)) }
            wheels.add(wheel)
        }
    }

    /** Fills every column for the given choice, each index clamped to its column. */
    private fun refresh(option1: Int, option2: Int, option3: Int) {
        if (wheels.isEmpty()) return
        fill(wheels[0], labels(items1), option1)
        val first = wheels[0].value
        if (wheels.size > 1) {
            val column2 = if (linked) linked2?.getOrNull(first).orEmpty() else free2.orEmpty()
            fill(wheels[1], labels(column2), option2)
        }
        if (wheels.size > 2) {
            val column3 = if (linked) linked3?.getOrNull(first)?.getOrNull(wheels[1].value).orEmpty() else free3.orEmpty()
            fill(wheels[2], labels(column3), option3)
        }
    }

    private fun labels(items: List<T>): Array<String> =
        items.map { if (it is IPickerViewData) it.pickerViewText ?: "" else it?.toString() ?: "" }.toTypedArray()

    class Builder(internal val context: Context, internal val listener: OnOptionsSelectListener?) {
        internal var layoutRes = 0
        internal var customListener: CustomListener? = null
        internal var contentTextSize = 0
        internal var lineSpacingMultiplier = 1.6f
        internal var dividerColor: Int? = null
        internal var textColorOut: Int? = null
        internal var textColorCenter: Int? = null
        internal var outSideCancelable = true
        internal var bgColor: Int? = null
        internal var decorView: ViewGroup? = null
        internal var dialogStyle = false

        fun setLayoutRes(res: Int, listener: CustomListener?): Builder = apply { layoutRes = res; customListener = listener }
        fun setContentTextSize(size: Int): Builder = apply { contentTextSize = size }
        fun setLineSpacingMultiplier(multiplier: Float): Builder = apply { lineSpacingMultiplier = multiplier }
        fun setDividerColor(color: Int): Builder = apply { dividerColor = color }
        fun setTextColorOut(color: Int): Builder = apply { textColorOut = color }
        fun setTextColorCenter(color: Int): Builder = apply { textColorCenter = color }
        fun setOutSideCancelable(cancelable: Boolean): Builder = apply { outSideCancelable = cancelable }
        fun setBgColor(color: Int): Builder = apply { bgColor = color }
        fun setDecorView(view: ViewGroup?): Builder = apply { decorView = view }
        fun isDialog(dialog: Boolean): Builder = apply { dialogStyle = dialog }

        fun build(): OptionsPickerView<Any?> = OptionsPickerView(this)

        @Suppress("UNUSED_PARAMETER")
        fun <T> build(vararg unused: T): OptionsPickerView<T> = OptionsPickerView(this)
    }
}
