/*
 * Draws a pill-shaped button background itself, on top of which the Button's own drawing is
 * placed. The fill colour comes from a styled attribute and can be changed later by colour value
 * or colour resource. The corner radius is fixed the first time the button is drawn.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.Button

/**
 * The view background is left alone; the pill shape is drawn with mPaint instead.
 */
class RoundCornerButton @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Button(context, attrs, defStyleAttr) {
    private var mPaint = Paint()
    private var mBackgroundColor = Color.GRAY
    private var mRadius: Int = 0

    init {
        val typedArray = context!!.obtainStyledAttributes(
                attrs, R.styleable.RoundCornerButton, defStyleAttr, 0
        )
        mBackgroundColor =
                typedArray.getColor(R.styleable.RoundCornerButton_backgroundColor, mBackgroundColor)
        typedArray.recycle()
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        mPaint.color = mBackgroundColor
    }

    /**
     * Changes only the paint, not the view's background, then asks for a redraw.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        mPaint.color = color
        postInvalidate()
    }

    fun setBackgroundColorResource(@ColorRes colorRes: Int) {
        mPaint.color = ContextCompat.getColor(context, colorRes)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Half the shorter side, computed on the first draw only. For example, 200 by 80 gives 40,
        // and later size changes keep that value.
        if (mRadius == 0) {
            mRadius = (Math.min(height, width) / 2)
        }
        // Pulling the rectangle in by the radius lets the two circles centred on its ends form the
        // rounded caps.
        val realLeft = paddingLeft + mRadius
        val realTop = paddingTop
        val realRight = width - paddingRight - mRadius
        val realBottom = height - paddingBottom

        // 先画中间的
        canvas.drawRect(Rect(realLeft, realTop, realRight, realBottom), mPaint)
        //  再画两边的半圆
        canvas.drawCircle(realLeft.toFloat(), (realTop + mRadius).toFloat(), mRadius.toFloat(), mPaint)
        canvas.drawCircle(realRight.toFloat(), (realTop + mRadius).toFloat(), mRadius.toFloat(), mPaint)

        // Called last so the text lands above the shape.
        super.onDraw(canvas)
    }
}
