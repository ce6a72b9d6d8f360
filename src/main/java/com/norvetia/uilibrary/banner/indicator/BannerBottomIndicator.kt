/*
 * Draws a centred row of equal dots, one per page, and sizes itself to fit that row. setData
 * stores the current page and the page count. It always asks for a redraw, and asks for a new
 * layout only when the count changes.
 */
package com.norvetia.uilibrary.banner.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.norvetia.uilibrary.dp2px

/**
 * A row of dots, one per page, with the current page's dot filled. setData takes the current page
 * counted from 1 and the page count.
 */
class BannerBottomIndicator : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mCurrent = 0
    private var mTotal = 0
    private val mDotSize = context.dp2px(6)
    private val mDotGap = context.dp2px(6)
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setData(current: Int, total: Int) {
        mCurrent = current
        // The measured width depends only on the count, while a new current page needs only a
        // redraw.
        val sizeChanged = total != mTotal
        mTotal = total
        if (sizeChanged) requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: 3 pages give 3 × 6dp + 2 × 6dp = 30dp of dots, plus padding.
        val width = if (mTotal > 0) mTotal * mDotSize + (mTotal - 1) * mDotGap else 0
        setMeasuredDimension(
                resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(mDotSize + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mTotal <= 0) return
        val rowWidth = mTotal * mDotSize + (mTotal - 1) * mDotGap
        // Starts at the centre of the first dot, so the row is centred in whatever width the view
        // was given.
        var cx = (width - rowWidth) / 2f + mDotSize / 2f
        val cy = height / 2f
        // Counts from 1 to match the page number given to setData; a current page of 0 or above
        // the count leaves every dot unfilled.
        for (i in 1..mTotal) {
            mPaint.color = if (i == mCurrent) Color.WHITE else Color.argb(0x66, 0xFF, 0xFF, 0xFF)
            canvas.drawCircle(cx, cy, mDotSize / 2f, mPaint)
            cx += mDotSize + mDotGap
        }
    }
}
