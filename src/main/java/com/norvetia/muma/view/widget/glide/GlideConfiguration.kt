/*
 * Configures Glide's disk cache, memory cache, bitmap pool and decode format when Glide applies
 * this module. The disk cache sits in the app's internal cache directory, while memory cache and
 * pool sizes come from MemorySizeCalculator. registerComponents registers nothing, so Glide keeps
 * its default loaders.
 */
package com.norvetia.muma.view.widget.glide

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.GlideModule

/**
 * 图片缓存配置
 */

class GlideConfiguration : GlideModule {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val diskCacheSizeBytes = 1024 * 1024 * 100  //100MB
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheSizeBytes.toLong()))

        // 内存缓存与图片池均按两屏计算后再放大 1.2 倍
        val calculator = MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2f)
                .build()
        val defaultMemoryCacheSize = calculator.memoryCacheSize
        // For example, a calculated 20 MB becomes 24 MB; toLong drops any fractional byte.
        var userMemoryCacheSize = (defaultMemoryCacheSize * 1.2).toLong()
        builder.setMemoryCache(LruResourceCache(userMemoryCacheSize))

        val defaultBitmapPoolSize = calculator.bitmapPoolSize
        // RGB_565 uses two bytes per pixel and has no alpha, halving memory against ARGB_8888; it
        // is a preference, not a hard format.
        val defaultBitmapFormat = DecodeFormat.PREFER_RGB_565
        var userBitmapPoolSize = (defaultBitmapPoolSize * 1.2).toLong()
        var bitmaoPool = LruBitmapPool(userBitmapPoolSize)
        builder.setBitmapPool(bitmaoPool)
        //设置默认解码格式
        builder.setDecodeFormat(defaultBitmapFormat)

    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {}
}
