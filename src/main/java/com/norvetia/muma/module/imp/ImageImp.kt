/*
 * Builds the picture-folder list from the images that FileImp.fetchLocalFile returns for the
 * external images content URI, limited to the listed image MIME types. The first entry is a
 * catch-all folder that collects the path of every image file that still exists. After it comes
 * one folder per parent directory, grouped through a map keyed by the directory path. The list
 * goes to block from inside the fetch callback, and an exception caught here is logged and
 * answered with block(null).
 */
package com.norvetia.muma.module.imp

import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import com.norvetia.muma.data.entity.PictureFolderModel
import com.norvetia.muma.module.api.ImageApi
import java.io.File

object ImageImp : ImageApi {

    override fun getPictureFolderList(ctx: Context, block: (folderList: List<PictureFolderModel>?) -> Unit) {
        val folderModels = mutableListOf<PictureFolderModel>()
        val allPictureFolder = PictureFolderModel("所有图片")
        folderModels.add(allPictureFolder)

        val map: MutableMap<String, PictureFolderModel> = HashMap()

        try {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            FileImp.fetchLocalFile(uri, "image", MediaStore.Video.Media.MIME_TYPE,
                    arrayOf("image/jpeg", "image/png", "image/jpg", "image/gif", "image/webp")) {
                for (item in it) {
                    // A row without DATA becomes "", which the check below skips.
                    val path = item[MediaStore.Video.Media.DATA] ?: ""

                    if (path.isNotEmpty() && File(path).exists()) {
                        val imageModel = PictureFolderModel()
                        allPictureFolder.imageUriList.add(path)

                        // parentFile is null for a bare name, so the path is then cut at its last
                        // separator. With no separator at all, folderPath stays empty and the
                        // image appears only in the catch-all folder.
                        var folderPath = File(path).parentFile?.absolutePath ?: ""
                        if (TextUtils.isEmpty(folderPath)) {
                            val m = path.lastIndexOf(File.separator)
                            if (m != -1) {
                                folderPath = path.substring(0, m)
                            }
                        }

                        if (!TextUtils.isEmpty(folderPath)) {
                            //如果已经存在了，就刷新
                            val folder = if (map.containsKey(folderPath)) {
                                map[folderPath]!!
                            } else {
                                // Uses the last path segment, e.g. "/sdcard/DCIM/Camera" gives
                                // "Camera". An empty segment is shown as "/".
                                val folderName = folderPath.split(File.separator).last()
                                PictureFolderModel(if (folderName.isEmpty()) "/" else folderName).apply {
                                    map[folderPath] = this
                                }
                            }
                            folder.imageUriList.add(path)
                        }
                    }
                }
                // HashMap values have no set order, so the folders after the first entry come in
                // an unspecified order.
                folderModels.addAll(map.values)
                block(folderModels)
            }
        } catch (e: Exception) {
            LogImp.logException(e)
            block(null)
        }
    }
}
