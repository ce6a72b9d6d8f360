/*
 * Custom View that reads its line color from the AudioWave styleable attributes at construction,
 * defaulting to black, and passes the canvas to drawHeight on every draw.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class AudioWave @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var lineColor = Color.BLACK
    init {
        initAttributs(context, attrs, defStyleAttr)
    }

    private fun initAttributs(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // A null context throws here. The TypedArray is recycled right after the color is read.
        val typeArray = context!!.obtainStyledAttributes(attrs, R.styleable.AudioWave, defStyleAttr, 0)
        lineColor = typeArray.getColor(R.styleable.AudioWave_aw_color, Color.BLACK)
        typeArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawHeight(canvas)
    }

    private fun drawHeight(canvas: Canvas?) {

    }
}
