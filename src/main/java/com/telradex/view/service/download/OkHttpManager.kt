/*
 * Holds one shared OkHttp client with a disk cache of 10240 × 1024 bytes in the app's cache
 * directory. It builds plain GET calls that the caller runs itself.
 */
package com.telradex.view.service.download

import com.norvetia.muma.base.App
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object OkHttpManager {
    private val okHttpClient = OkHttpClient.Builder().cache(Cache(File(App.instance?.cacheDir.toString()), 10240 * 1024)).build()

    fun asyncCall(url: String): Call = okHttpClient.newCall(
            Request.Builder()
                    .url(url)
                    .build()
    )

    /**
     * Blocks the calling thread. The Range header is inclusive, so bytes=0-9 asks for ten bytes,
     * and a network failure throws IOException.
     */
    @Throws(IOException::class)
    fun syncResponse(url: String, rangeStart: Long, rangeEnd: Long): Response = okHttpClient.newCall(
            Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=$rangeStart-$rangeEnd")
                    .build()
    )
            .execute()
}
