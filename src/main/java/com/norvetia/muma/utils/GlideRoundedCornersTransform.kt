/*
 * A Glide transformation that center-crops to the target size, then paints the crop through a
 * rounded-rectangle path onto a pool bitmap, so the chosen corners become transparent. equals,
 * hashCode and the disk cache key all use radius and corner type, so Glide reuses a cached result
 * only for matching settings.
 */
package com.norvetia.muma.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Glide 圆角变换：先居中裁剪，再只把 cornerType 指定的角裁成半径 radius（px）的圆角
 */
class GlideRoundedCornersTransform(private val radius: Float, private val cornerType: CornerType) : BitmapTransformation() {

    constructor(radius: Int, cornerType: CornerType) : this(radius.toFloat(), cornerType)

    enum class CornerType {
        ALL, LEFT, TOP_RIGHT, BOTTOM_RIGHT
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // Same size as the cropped source, so the shader's pixels line up one to one with the
        // path.
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // Marks the bitmap as having alpha so the areas outside the path count as transparent.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // 依次为 左上、右上、右下、左下 的 x/y 半径
        val r = radius
        // For LEFT, indices 0–1 and 6–7 get r, rounding the top-left and bottom-left corners.
        // TOP_RIGHT sets only 2–3, and BOTTOM_RIGHT only 4–5.
        val radii = when (cornerType) {
            CornerType.ALL -> floatArrayOf(r, r, r, r, r, r, r, r)
            CornerType.LEFT -> floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
            CornerType.TOP_RIGHT -> floatArrayOf(0f, 0f, r, r, 0f, 0f, 0f, 0f)
            CornerType.BOTTOM_RIGHT -> floatArrayOf(0f, 0f, 0f, 0f, r, r, 0f, 0f)
        }
        val path = Path().apply {
            addRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radii, Path.Direction.CW)
        }
        Canvas(result).drawPath(path, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Must differ whenever the output would, so it includes radius and corner type; radius 8.0
        // with ALL and with LEFT give different keys.
        messageDigest.update("$ID$radius$cornerType".toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean =
            other is GlideRoundedCornersTransform && other.radius == radius && other.cornerType == cornerType

    override fun hashCode(): Int = ID.hashCode() + radius.hashCode() * 31 + cornerType.hashCode()

    companion object {
        private const val ID = "com.norvetia.muma.utils.GlideRoundedCornersTransform"
    }
}
