/*
 * Wraps its children in a frame whose background is a bitmap of a transparent rounded rectangle
 * drawn with a shadow layer. Padding made from the shadow radius and offsets keeps the children
 * clear of the shadow band. The bitmap is rebuilt in onSizeChanged, and in onLayout when
 * invalidateShadow has set the force flag. Whichever of the two runs first clears the flag, so a
 * forced rebuild happens once.
 */
package com.norvetia.uilibrary

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var mShadowRadius: Float = 0.toFloat()
    private var mCornerRadius: Float = 0.toFloat()
    private var mDx: Float = 0.toFloat()
    private var mDy: Float = 0.toFloat()
    private var mShadowColor: Int = 0
    private var isAllSides: Boolean = false
    private var mInvalidateShadowOnSizeChanged = true
    /**
     * Set only by invalidateShadow and cleared by whichever rebuild consumes it.
     */
    private var mForceInvalidateShadow = false

    init {
        initView(context, attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Zero sizes are skipped, since Bitmap.createBitmap rejects a width or height of zero.
        if (w > 0 && h > 0) {
            if (background == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow) {
                mForceInvalidateShadow = false
                setBackgroundCompat(w, h)
            }
        }
    }

    /**
     * Returning 0 stops the old background bitmap from setting a minimum size, so the view can
     * still shrink.
     */
    override fun getSuggestedMinimumWidth(): Int {
        return 0
    }

    override fun getSuggestedMinimumHeight(): Int {
        return 0
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Covers a forced rebuild when the size did not change and onSizeChanged was never called.
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false
            setBackgroundCompat(right - left, bottom - top)
        }
    }

    /**
     * Sets whether the shadow bitmap should be recreated when the view size is changed.
     */
    fun setInvalidateShadowOnSizeChanged(invalidateShadowOnSizeChanged: Boolean) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged
    }

    /**
     * Forces to invalidate shadow.
     */
    fun invalidateShadow() {
        // The flag is consumed by the layout that requestLayout triggers.
        mForceInvalidateShadow = true
        requestLayout()
        invalidate()
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        initAttributes(context, attrs)
        // For example, a shadow radius of 10 and dx of -4 give a left and right padding of 14.
        val xPadding = (mShadowRadius + Math.abs(mDx)).toInt()
        val yPadding = (mShadowRadius + Math.abs(mDy)).toInt()
        setPadding(xPadding, yPadding, xPadding, yPadding)
    }


    private fun setBackgroundCompat(w: Int, h: Int) {
        val bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy,
                mShadowColor, Color.TRANSPARENT)
        val drawable = BitmapDrawable(resources, bitmap)
        // Older API levels have only the deprecated setter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            background = drawable
        }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val attr = R.styleable.ShadowLayout
        // If no array comes back, the fields keep their zero defaults, and the padding set after
        // this is zero.
        val a = getTypedArray(context, attrs, attr) ?: return
        try {
            mCornerRadius = a.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, resources.getDimension(R.dimen.default_corner_radius))
            mShadowRadius = a.getDimension(R.styleable.ShadowLayout_sl_shadowRadius, resources.getDimension(R.dimen.default_shadow_radius))
            mDx = a.getDimension(R.styleable.ShadowLayout_sl_dx, 0f)
            mDy = a.getDimension(R.styleable.ShadowLayout_sl_dy, 0f)
            isAllSides = a.getBoolean(R.styleable.ShadowLayout_sl_is_all_sides, false)
            mShadowColor = a.getColor(R.styleable.ShadowLayout_sl_shadowColor, resources.getColor(R.color.default_shadow_color))
        } finally {
            // Recycled in finally so the array is released even if a read throws.
            a.recycle()
        }
    }

    private fun getTypedArray(context: Context, attributeSet: AttributeSet?, attr: IntArray): TypedArray? {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0)
    }


    private fun createShadowBitmap(shadowWidth: Int, shadowHeight: Int, cornerRadius: Float, shadowRadius: Float,
                                   dx: Float, dy: Float, shadowColor: Int, fillColor: Int): Bitmap {
        // ARGB_8888 keeps both the colour and the alpha of what is drawn.
        val output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // Inset by the shadow radius so the blur fits inside the bitmap. A width of 200 with a
        // radius of 10 spans 10 to 190.
        val shadowRect = RectF(shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius)

        // The rectangle moves against the offset, so the shifted shadow returns to the inset
        // position. With dy 4, top and bottom become 6 and 186, and the shadow drawn at +4 covers
        // 10 to 194.
        if (isAllSides) {
            if (dy > 0) {
                shadowRect.top = shadowRect.top - dy
                shadowRect.bottom = shadowRect.bottom - dy
            } else if (dy < 0) {
                shadowRect.top = shadowRect.top + Math.abs(dy)
                shadowRect.bottom = shadowRect.bottom + Math.abs(dy)
            }
            if (dx > 0) {
                shadowRect.left = shadowRect.left - dx
                shadowRect.right = shadowRect.right - dx
            } else if (dx < 0) {
                shadowRect.left = shadowRect.left + Math.abs(dx)
                shadowRect.right = shadowRect.right + Math.abs(dx)
            }
        } else {
            // Each edge moves inward by the offset's size whatever its sign. With dx 4 or -4, the
            // span 10 to 190 becomes 14 to 186.
            if (dy > 0) {
                shadowRect.top = shadowRect.top + dy
                shadowRect.bottom = shadowRect.bottom - dy
            } else if (dy < 0) {
                shadowRect.top = shadowRect.top + Math.abs(dy)
                shadowRect.bottom = shadowRect.bottom - Math.abs(dy)
            }
            if (dx > 0) {
                shadowRect.left = shadowRect.left + dx
                shadowRect.right = shadowRect.right - dx
            } else if (dx < 0) {
                shadowRect.left = shadowRect.left + Math.abs(dx)
                shadowRect.right = shadowRect.right - Math.abs(dx)
            }
        }

        val shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        shadowPaint.color = fillColor
        shadowPaint.style = Paint.Style.FILL
        // In the layout editor no shadow layer is set, so only the fill colour is drawn.
        if (!isInEditMode) {
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)
        return output
    }
}
