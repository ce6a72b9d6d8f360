/*
 * Reports a download's progress, its finished file, or the IOException that ended it.
 */
package com.norvetia.muma.view.service.download

import java.io.File
import java.io.IOException

/**
 * 下载回调
 */
interface DownloadCallback {
    fun onFailure(e: IOException)

    fun onComplete(file: File)

    fun onProgress(total: Long, current: Long)
}
