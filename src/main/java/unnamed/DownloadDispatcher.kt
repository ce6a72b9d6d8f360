/*
 * Downloads in two steps: a first OkHttp request only supplies the body length, then a
 * DownloadTask runs with url, path and that length. Failures reach the callback's onFailure.
 */
package unnamed

import com.norvetia.muma.view.service.download.DownloadCallback
import com.telradex.view.service.download.DownloadTask
import com.telradex.view.service.download.OkHttpManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 下载分发：先请求一次取得文件长度，再交给 DownloadTask 分段下载
 */
object DownloadDispatcher {

    fun startDownload(url: String, path: String, callback: DownloadCallback) {
        OkHttpManager.asyncCall(url).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // A missing body gives -1, which the check below treats like a zero or unknown
                // length.
                val contentLength = response.body()?.contentLength() ?: -1L
                // Closed first, so this response is released on both branches.
                response.close()
                if (!response.isSuccessful || contentLength <= 0) {
                    callback.onFailure(IOException("download failed: ${response.code()} $url"))
                    return
                }
                DownloadTask(url, path, contentLength, callback).execute()
            }
        })
    }
}
