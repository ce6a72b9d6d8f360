/*
 * Helpers that decode, shrink, encode and save bitmaps, read a frame from a video and hand
 * blurring to getBlurBitmap. compressImage writes into Config.PHOTO and saveBmp2Gallery into
 * Config.PIC; both do their file I/O on the calling thread.
 */
package com.norvetia.muma.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.getBlurBitmap
import com.norvetia.muma.extension.md5
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.module.imp.LogImp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片处理工具
 */
object BitmapUtils {

    // 压缩后图片的最长边
    private const val MAX_SIDE = 1280

    /**
     * 压缩图片：按比例缩小到最长边不超过 MAX_SIDE，再以 JPEG 80 质量写入照片文件夹。
     * 无法解码为图片的文件原样返回其路径。
     */
    fun compressImage(path: String): String {
        // The first pass reads only the size. A zero or negative size means the file could not be
        // read as an image, so the path is returned unchanged.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return path
        var sample = 1
        // Doubles the sample until the longest side divided by it is at most MAX_SIDE. For
        // 4000×3000 the checks give 4000, 2000, then 1000, so sample is 4 and the decode is about
        // 1000×750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return path
        val folder = File(Config.PHOTO)
        if (!folder.exists()) folder.mkdirs()
        // Named from the source path through md5(), not from the image content.
        val out = File(folder, "${path.md5()}.jpg")
        // use closes the stream even if compress throws. recycle must come after compress, which
        // reads the pixels, and the bitmap is unusable afterwards.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return out.absolutePath
    }

    /**
     * 转为 PNG 字节数组（分享缩略图用），needRecycle 为 true 时回收原图
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument has no effect. Recycling waits until compress
        // has read the pixels.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }

    /**
     * 由图片资源 id 解码得到可作背景的 Drawable，ctx 为空时返回 null
     */
    fun drawableIdToBitmap(ctx: Context?, resId: Int): Drawable? {
        if (ctx == null) return null
        val bitmap = BitmapFactory.decodeResource(ctx.resources, resId)
        return BitmapDrawable(ctx.resources, bitmap)
    }

    /**
     * 保存图片到相册（图片文件夹），并通知媒体库刷新
     */
    fun saveBmp2Gallery(ctx: Context?, bmp: Bitmap?, name: String) {
        // With no context or no bitmap, it returns without any toast.
        if (ctx == null || bmp == null) return
        try {
            val folder = File(Config.PIC)
            if (!folder.exists()) folder.mkdirs()
            val file = File(folder, "$name.jpg")
            // Quality is 100 here, against 80 in compressImage, and an existing file with this
            // name is overwritten.
            FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            FileImp.refreshLocalAlbum(ctx, file)
            ctx.toast("图片已保存至相册")
        } catch (e: Exception) {
            LogImp.logException(e)
            ctx.toast("保存失败")
        }
    }

    /**
     * 取视频第一帧作缩略图
     */
    fun getVideoThumb(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: Exception) {
            LogImp.logException(e)
            null
        } finally {
            // Runs on both paths, so the retriever is released even when setDataSource throws. Any
            // exception yields null.
            retriever.release()
        }
    }

    /**
     * 模糊图片
     */
    fun fastblur(ctx: Context, bmp: Bitmap, radius: Int): Bitmap = bmp.getBlurBitmap(ctx, radius)
}
