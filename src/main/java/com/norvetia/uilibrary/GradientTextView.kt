/*
 * A TextView that can draw a shader-filled copy of its text on top of its normal rendering.
 * setGradient stores the shader, and setFlag turns the overlay on or off and redraws. The shader
 * must be set before the flag is turned on, because onDraw reads the lateinit field only while the
 * flag is true. Instances created with attributes, such as inflated ones, start with an asset
 * font.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.TextView

/**
 * @description：自定义渐变的文字View
 */
class GradientTextView : TextView {

    private var textPaint: TextPaint? = null
    private var mTextBound = Rect()// This will contain the size of the text
    private lateinit var gradient: Shader
    private var isGradient: Boolean = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // 设置字体
        if (attrs != null) {
            this@GradientTextView.typeface = Typeface.createFromAsset(context!!.assets, "fonts/PingFangSC-Regular.ttf")
        }
    }

    fun setFlag(isFlag: Boolean) {
        isGradient = isFlag
        invalidate()
    }


    fun setGradient(gradient: Shader) {
        this.gradient = gradient
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (isGradient) {
            // Copying paint carries over the text size, typeface and bold of the base text, and
            // the shader then replaces its color.
            textPaint = TextPaint(paint)
            // Get the size of the text.
            textPaint!!.getTextBounds(text.toString(), 0, text.length, mTextBound)
            textPaint!!.shader = gradient//设置渐变色
            // 计算坐标系
            val baseline: Int = (measuredHeight - textPaint!!.fontMetricsInt.bottom + textPaint!!.fontMetricsInt.top) / 2 -
                    textPaint!!.fontMetricsInt.top
            // x centers the text bounds in the measured width; for example, width 200 and text
            // width 60 give 70.
            canvas!!.drawText(text.toString(), (measuredWidth / 2 - mTextBound.width() / 2).toFloat(), (baseline).toFloat(), textPaint!!)
        }
    }
}
