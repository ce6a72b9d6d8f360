/*
 * Clips the drawn image to a rounded-rectangle path. The path is rebuilt only when the size
 * changes, so onDraw just applies the saved path.
 */
package com.norvetia.uilibrary.imageView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.norvetia.uilibrary.dp2px

/**
 * ImageView clipped to rounded corners: a square view (avatars) is clipped to a circle, any other
 * shape gets 5dp corners.
 */
class CornerImageView : ImageView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val mClipPath = Path()
    private val mRect = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A square view with a radius of half its side becomes a circle: a 100 by 100 view gets
        // radius 50.
        val radius = if (w == h) w / 2f else context.dp2px(5).toFloat()
        mRect.set(0f, 0f, w.toFloat(), h.toFloat())
        mClipPath.reset()
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // The saved state is restored after drawing, so the clip does not apply to anything drawn
        // on the canvas afterwards.
        val save = canvas.save()
        canvas.clipPath(mClipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
