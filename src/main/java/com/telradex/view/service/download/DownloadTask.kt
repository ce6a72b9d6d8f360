/*
 * Downloads one URL into a local file by splitting its known length into byte ranges. Each range
 * is fetched by a DownloadRunnable on a lazily created thread pool through ranged requests from
 * OkHttpManager. Each runnable writes its slice at its own offset in the shared file. The task
 * counts finished ranges, forwards progress and failures to the caller's callback, and reports
 * completion when the count reaches THREAD_SIZE.
 */
package com.telradex.view.service.download

import com.norvetia.muma.view.service.download.DownloadCallback
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.ArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.ExecutorService

// 自带线程池的下载任务
class DownloadTask(private val mUrl: String, private val mPath: String, private val mContentLength: Long, private val mCallback: DownloadCallback) {
    private var executorService: ThreadPoolExecutor? = null
    @Volatile
    private var mCompleteCount = 0
    private val mRunnables = ArrayList<DownloadRunnable>()

    fun execute() {
        val file = File(mPath)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // 文件已存在
        if (file.length() == mContentLength) {
            mCallback.onComplete(file)
            return
        }
        // With length 10 and THREAD_SIZE 3, the ranges are 0–2, 3–5 and 6–9; the last range takes
        // the remainder.
        for (i in 0 until THREAD_SIZE) {
            // 每个线程开始下载的位置
            val start = i * (mContentLength / THREAD_SIZE)
            // 每个线程下载结束的位置
            val end: Long = if (i == THREAD_SIZE - 1) mContentLength - 1 else (i + 1) * (mContentLength / THREAD_SIZE) - 1
            val runnable = DownloadRunnable(mUrl, i, file, start, end, object : DownloadCallback {
                override fun onFailure(e: IOException) {
                    // Each failing range reports on its own, so the caller may get several
                    // failures for one task.
                    mCallback.onFailure(e)
                }

                override fun onComplete(file: File) {
                    // The lock is the class object and so is shared by all tasks; it keeps the
                    // increment and the check together.
                    synchronized(DownloadTask::class.java) {
                        mCompleteCount++
                        if (mCompleteCount == THREAD_SIZE) {
                            mCallback.onComplete(file)
                        }
                    }
                }

                override fun onProgress(total: Long, current: Long) {
                    synchronized(DownloadTask::class.java) {
                        // Total is replaced by the known content length, and current is what the
                        // runnable measured.
                        mCallback.onProgress(mContentLength, current)
                    }
                }
            })
            executorService().execute(runnable)
            mRunnables.add(runnable)
        }
    }

    @Synchronized
    private fun executorService(): ExecutorService {
        if (executorService == null) {
            // With no core threads and a SynchronousQueue, each runnable runs on an idle thread or
            // a new one, and idle threads end after 30 seconds.
            executorService = ThreadPoolExecutor(0, Int.MAX_VALUE, 30, TimeUnit.SECONDS, SynchronousQueue(),
                    ThreadFactory { runnable -> Thread(runnable) })
        }
        return executorService!!
    }

    class DownloadRunnable(internal val url: String, internal val threadId: Int, val destFile: File, val rangeStart: Long,
                           val rangeEnd: Long, val rangeCallback: DownloadCallback) : Runnable {
        override fun run() {
            var randomAccessFile: RandomAccessFile? = null
            var inputStream: InputStream? = null
            try {
                val response = OkHttpManager.syncResponse(url, rangeStart, rangeEnd)
                inputStream = response.body()!!.byteStream()
                if (!response.isSuccessful) {
                    throw IOException("Unexpected response code " + response.code())
                }
                // In "rwd" mode, content writes go straight to storage. Seeking to rangeStart
                // keeps each range in its own part of the file.
                randomAccessFile = RandomAccessFile(destFile, "rwd")
                randomAccessFile.seek(rangeStart)
                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    // Progress is the file's length on disk before each write, not the bytes of
                    // this range.
                    rangeCallback.onProgress(0L, destFile.length())
                    randomAccessFile.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                rangeCallback.onComplete(destFile)
            } catch (e: IOException) {
                rangeCallback.onFailure(e)
            } finally {
                randomAccessFile?.close()
                inputStream?.close()
            }
        }
    }

    companion object {
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**
         * Sets how many ranges execute creates; at 1, the whole file is fetched in a single
         * request for 0 to length−1.
         */
        private var THREAD_SIZE = 1
    }
}
