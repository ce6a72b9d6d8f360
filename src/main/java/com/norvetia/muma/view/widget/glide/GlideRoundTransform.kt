/*
 * Redraws each source bitmap as an ARGB_4444 copy of the same size with rounded corners,
 * optionally blurred afterwards. The dp radius becomes pixels once at construction. The disk cache
 * key carries radius, blur flag and sample, so differently configured instances cache separately.
 */
package com.norvetia.muma.view.widget.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.norvetia.muma.extension.getBlurBitmap

import java.security.MessageDigest

class GlideRoundTransform @JvmOverloads constructor(val ctx: Context, dp: Int = 10, val needBlure: Boolean = false, val sample: Int = 2) : BitmapTransformation(ctx) {
    private var radius: Float = 0F

    init {
        // For example, 10 dp at density 3 gives a 30 px radius.
        radius = ctx.resources.displayMetrics.density * dp
    }

    /**
     * outWidth and outHeight are not used; the result keeps the source's size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        return roundCrop(pool, toTransform)
    }

    private fun roundCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        // A pooled bitmap of matching size and config is reused when available; otherwise a new
        // one is allocated.
        var result: Bitmap? = pool.get(source.width, source.height, Bitmap.Config.ARGB_4444)
        if (result == null || result.isRecycled) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_4444)
        }
        val canvas = Canvas(result)

        val bounds = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        val paint = Paint()
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        // The rounded rect spans the whole bitmap, so only the corner areas stay unpainted.
        canvas.drawRoundRect(bounds, radius, radius, paint)

        var blurResult: Bitmap? = if (needBlure) {
            result?.getBlurBitmap(ctx, 25, sample)
        } else {
            result
        }

        return blurResult
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("com.norvetia.muma.view.widget.glide.GlideRoundTransform;$radius;$needBlure;$sample".toByteArray(Charsets.UTF_8))
    }
}
