/*
 * Arranges child views in rows that wrap: onMeasure walks the visible children to find how many
 * rows they need and how wide the widest row is, and onLayout walks them again in the same order
 * to place them. Both passes skip GONE children, use the same wrapping rule and read the same two
 * gap fields. The rows that get placed therefore match the measured size, as long as the final
 * width equals the width they were measured against.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new line when the next child does not fit.
 * setMargin gives the gaps between children (horizontal) and between lines (vertical), in px.
 */
class AutoNewLineLayout : ViewGroup {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mHorizontalMargin = 0
    private var mVerticalMargin = 0

    /**
     * Both gaps feed into measuring and into placing, so a new layout is requested after a change.
     */
    fun setMargin(horizontal: Int, vertical: Int) {
        mHorizontalMargin = horizontal
        mVerticalMargin = vertical
        requestLayout()
    }

    /**
     * Children added without layout params get wrap-content in both directions, which measureChild
     * then reads.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // With no width limit a row never wraps, and all children sit on one row.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else widthSize - paddingLeft - paddingRight

        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // The first child of a row is never moved down, even when it is wider than the row.
            // Example: with a row limit of 300, a gap of 10 and widths 120, 120 and 80, the row
            // grows to 120 and then to 250. Then 250 + 10 + 80 = 340 > 300, so the third child
            // starts a new row and 250 is kept as a row width.
            if (lineWidth > 0 && lineWidth + mHorizontalMargin + childWidth > maxLineWidth) {
                // New line.
                usedWidth = Math.max(usedWidth, lineWidth)
                totalHeight += lineHeight + mVerticalMargin
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth += if (lineWidth > 0) mHorizontalMargin + childWidth else childWidth
                lineHeight = Math.max(lineHeight, childHeight)
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth)
        // The last row is added without a vertical gap after it.
        totalHeight += lineHeight

        setMeasuredDimension(
                resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // x is past paddingLeft only once this row holds a child, and x already includes the
            // gap after the previous child, so this is the same test as in onMeasure.
            if (x > paddingLeft && x + childWidth > maxRight) {
                x = paddingLeft
                y += lineHeight + mVerticalMargin
                lineHeight = 0
            }
            child.layout(x, y, x + childWidth, y + childHeight)
            x += childWidth + mHorizontalMargin
            lineHeight = Math.max(lineHeight, childHeight)
        }
    }
}
