/*
 * Queues at most one download per URL with the platform download service, saving it under a public
 * external folder picked from the URL's extension with the URL's MD5 as the file name. The system
 * service is fetched lazily from the application instance on the first call. tempId remembers each
 * URL's enqueue id, so later calls for the same URL do nothing for the life of the process.
 */
package com.telradex.view.service

import android.content.Context
import android.net.Uri
import com.norvetia.muma.base.App
import com.norvetia.muma.extension.getExtensionName
import com.norvetia.muma.extension.md5
import com.norvetia.muma.module.imp.FileImp
import kotlin.text.endsWith

object DownloadManager {
    private var manager: android.app.DownloadManager? = null
    /**
     * Maps URL to the service's download id, or 0 when no service was available.
     */
    val tempId = HashMap<String, Long>()
    fun downloadNotify(url: String, suffix: String, notify: Boolean = true) {
        if (manager == null)
            manager = App.instance?.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
        // Folders are created before the request names its destination folder.
        FileImp.initFolders()
        if (!tempId.containsKey(url)) {
            val request = android.app.DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_MOBILE or android.app.DownloadManager.Request.NETWORK_WIFI)
                .setVisibleInDownloadsUi(notify)
                .apply { allowScanningByMediaScanner() }
                .setTitle("秘图下载-${getShowTitle(url, suffix)}")
                .setNotificationVisibility(if (notify) android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED else android.app.DownloadManager.Request.VISIBILITY_HIDDEN)
                .setDestinationInExternalPublicDir(
                    FileImp.getDownloadCacheFolderWithoutRoot(getExtensionName(url)), "${md5(url)}.$suffix"
                )
            tempId[url] = manager?.enqueue(request) ?: 0
        }
    }

    /**
     * A URL ending in "#!gif" with suffix "jpg" gets the title "<md5>.gif", while the file is
     * still saved as "<md5>.jpg".
     */
    private fun getShowTitle(url: String, suffix: String) = "${md5(url)}.${if (isGifUrl(url)) "gif" else suffix}"

    private fun isGifUrl(url: String) = url.endsWith("#!gif")
}
