/*
 * Adds spacing around RecyclerView items in one of six modes chosen by orientation, using each
 * child's position in the parent. Any other orientation value leaves the offsets unchanged.
 */
package com.norvetia.uilibrary.recycleView.decoration

import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 按方向为item设置间距
 */
class SpaceItemDecoration(
    private val space: Int,
    // ---*---- 跟分隔线高度有上下左右等关系
    private val scale: Float,
    private val column: Int,
    private val orientation: Int,
    private val size: Int = 0
) : RecyclerView.ItemDecoration() {
    private var mPaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (orientation) {
            HORIZONTAL -> {
                // Every item except the first gets a left gap, so space appears only between
                // items.
                if (parent.getChildPosition(view) != 0) {
                    outRect.left = space
                }
            }
            VERTICAL -> {
                if (parent.getChildPosition(view) != 0) {
                    outRect.top = space
                }
            }
            ALL -> {
                // Example with column 3, space 10 and scale 1.5: positions 0–2 get top 0 and
                // position 3 onward gets top 15; positions 0 and 1 get right 10 while position 2
                // gets right 0; positions 0 and 3 have left forced to 0. Column must be non-zero,
                // or the modulo throws ArithmeticException.
                if (parent.getChildPosition(view) >= column) {
                    outRect.top = (space * scale).toInt()
                } else {
                    outRect.top = 0
                }
                if ((parent.getChildPosition(view) + 1) % column != 0) {
                    outRect.right = space
                } else {
                    outRect.right = 0
                }
                if ((parent.getChildPosition(view) + 1) % column == 1) {
                    outRect.left = 0
                }
            }
            // Only the item whose position equals size gets a bottom gap; with the default size of
            // 0, that is the first item.
            BOTTOM ->   //最下边留一个空白区域与整个布局留空的区域进行协调
                if (parent.getChildPosition(view) == size) {
                    outRect.bottom = space
                }
            // The first two positions (or three, for MIDDLE3) get no top gap; all later ones get
            // space.
            MIDDLE2 -> if (parent.getChildPosition(view) < 2) {
                outRect.top = 0
            } else {
                outRect.top = space
            }
            MIDDLE3 -> if (parent.getChildPosition(view) < 3) {
                outRect.top = 0
            } else {
                outRect.top = space
            }
            else -> {
            }
        }
    }

    companion object {
        const val HORIZONTAL = 0

        const val VERTICAL = 1

        const val ALL = 2
        const val BOTTOM = 3
        const val MIDDLE2 = 4
        const val MIDDLE3 = 5
    }
}
