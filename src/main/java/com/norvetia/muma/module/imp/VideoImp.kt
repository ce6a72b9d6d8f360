/*
 * Lists local videos by querying the external video content URI through FileImp.fetchLocalFile for
 * mp4, avi and rmvb MIME types. Each row is mapped to a LocalVideoModel, filtered, and passed to
 * block. An exception caught here is logged and answered with block(null).
 */
package com.norvetia.muma.module.imp

import android.provider.MediaStore
import com.norvetia.muma.data.entity.LocalVideoModel
import com.norvetia.muma.module.api.VideoApi
import java.io.File

object VideoImp : VideoApi {

    override fun getVideoFolderList(block: (videoList: List<LocalVideoModel>?) -> Unit) {
        try {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            FileImp.fetchLocalFile(uri, "video", MediaStore.Video.Media.MIME_TYPE, // 查询视频的 MIME 类型
                    arrayOf("video/mp4", "video/avi", "video/rmvb")) {
                // Drops missing files, dot-named files and non-positive size or duration. Non-numeric
                // values, including the "" default for a missing duration, are dropped too.
                val videoList = it.map { item ->
                    val videoName = item[MediaStore.Video.Media.DATA]?.split("/")?.last() ?: ""
                    // videoName above is the text after the last "/" of DATA, e.g.
                    // "/sdcard/Movies/a.mp4" gives "a.mp4". A missing DATA leaves both values at
                    // "", and File("") does not exist, so the filter drops that row.
                    val videoPath = item[MediaStore.Video.Media.DATA] ?: ""
                    val videoSize = item[MediaStore.Video.Media.SIZE] ?: "0"
                    val videoTime = item[MediaStore.Video.Media.DURATION] ?: ""
                    LocalVideoModel(videoName, videoPath, videoSize, videoTime, "video")
                }.filter { it1 ->
                    File(it1.url).exists() && !it1.name.startsWith(".")
                            && (it1.size.toLongOrNull() ?: 0L) > 0 && (it1.time.toLongOrNull() ?: 0L) > 0
                }
                // When no row survives the filter, block receives an empty list rather than null.
                block(videoList)
            }
        } catch (e: Exception) {
            LogImp.logException(e)
            block(null)
        }
    }
}
