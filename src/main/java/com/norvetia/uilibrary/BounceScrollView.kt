package com.norvetia.uilibrary

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * ScrollView that can be dragged (or flung) a little past its top and bottom and springs back.
 */
class BounceScrollView : ScrollView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * How far past the edges the content may go, in px.
     */
    private val mMaxOverScroll = context.dp2px(80)

    init {
        overScrollMode = OVER_SCROLL_ALWAYS
    }

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int,
                              maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        // Half speed past the edges makes the pull feel elastic.
        val outside = scrollY < 0 || scrollY > scrollRangeY
        return super.overScrollBy(deltaX, if (outside) deltaY / 2 else deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverScroll, isTouchEvent)
    }
}
