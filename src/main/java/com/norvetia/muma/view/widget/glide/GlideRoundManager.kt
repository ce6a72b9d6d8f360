/*
 * Hands out shared GlideRoundTransform instances keyed by radius, blur flag and sample, plus one
 * shared CenterCrop.
 */
package com.norvetia.muma.view.widget.glide

import android.content.Context
import android.util.SparseArray

import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * 缓存按圆角半径（及模糊采样）区分的变换实例
 */
object GlideRoundManager {
    var cacheRadius = SparseArray<GlideRoundTransform>()
    var centerCrop = CenterCrop()
    fun getGlideRoundTransform(ctx: Context, radius: Int, needBlur: Boolean, sample: Int = 8): GlideRoundTransform {
        // With blur, radius 5 and sample 8 give key 508; without blur, the key is just the radius,
        // 5.
        var id = if (needBlur) radius * 100 + sample else radius
        if (cacheRadius.indexOfKey(id) < 0) {
            // The Context from the first request for a key stays inside the cached transform.
            cacheRadius.put(id, GlideRoundTransform(ctx, radius, needBlur, sample))
        }
        return cacheRadius[id]
    }

    fun getCenterCrop(ctx: Context): CenterCrop {
        return centerCrop
    }
}
