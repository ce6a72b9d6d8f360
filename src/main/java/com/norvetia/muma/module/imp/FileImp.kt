/*
 * Keeps the app's cache files under the Config folders. It creates those folders and downloads
 * files to names built from each URL's md5() and extensionName. fetchLocalPathByUrl and
 * fileDownload build the same path for the same URL, so downloadAAC can reuse a file that is
 * already on disk. Finished downloads reach the caller on the main thread after a media-scanner
 * broadcast. The rest reads audio durations, queries a content provider, saves bitmaps, and clears
 * or measures the cache folders and the audio files in ROOT.
 */
package com.norvetia.muma.module.imp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.norvetia.muma.base.App
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.exception
import com.norvetia.muma.extension.extensionName
import com.norvetia.muma.extension.md5
import com.norvetia.muma.module.api.FileApi
import com.norvetia.muma.utils.FileUils
import com.norvetia.muma.view.service.download.DownloadCallback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.Executors
import unnamed.DownloadDispatcher

object FileImp : FileApi {

    /**
     * getDurationFromLocalAAC only measures files with these extensions; any other path reports 0.
     */
    val audioSets = arrayOf("aac", "mp3", "wav")

    private fun getUserCacheFolder(): String = Config.ROOT

    override fun initFolders() {
        exception {
            listOf(
                getUserCacheFolder(),
                Config.TEMP,
                Config.PHOTO,
                Config.AUDIO,
                Config.VIDEO,
                Config.VOICE,
                Config.PIC,
                "${Config.ROOT}/apk",
                "${Config.ROOT}/log"
            ).forEach {
                val f = File(it)
                if (!f.exists()) {
                    f.mkdirs()
                }
            }
            // This runs after the loop so that TEMP exists before its marker file is created.
            createNoMedia(Config.TEMP)
        }
    }

    override fun createNoMedia(folder: String) {
        exception {
            // A ".nomedia" file tells the Android media scanner to skip this folder.
            val nomedia = File(folder, ".nomedia")
            if (!nomedia.exists()) {
                nomedia.createNewFile()
            }
        }
    }

    override fun saveString(content: String, path: String) {
        try {
            // FileOutputStream overwrites an existing file, and use closes the stream even when
            // write throws; Kotlin's toByteArray encodes as UTF-8.
            FileOutputStream(path).use { os ->
                os.write(content.toByteArray())
            }
        } catch (e: Exception) {
            LogImp.logException(e)
        }
    }

    fun getDownloadCacheFolderWithoutRoot(suffix: String): String {
        // For example, "apk" gives "/muma/apk", while any other suffix such as "png" falls back to
        // "/muma".
        return when (suffix) {
            "apk" -> "/muma/apk"
            "js" -> "/muma/js"
            else -> "/muma"
        }
    }

    override fun downloadAAC(url: String, block: (localPath: String) -> Unit) {
        // The existence check works because fileDownload is given the same folder and extension,
        // so it writes to exactly this localPath.
        fetchLocalPathByUrl(url, block = { localPath ->
            val file = File(localPath)
            if (file.exists()) {
                block(localPath)
            } else {
                fileDownload(
                    url,
                    url.extensionName,
                    getUserCacheFolder(),
                    block = { downloadedPath ->
                        block(downloadedPath)
                    })
            }
        })
    }

    override fun fetchLocalPathByUrl(url: String, block: (localPath: String) -> Unit) {
        val extensionName = url.extensionName
        val fileName = url.md5()
        // For a URL whose extensionName is "mp3", this gives "<ROOT>/<md5 of url>.mp3".
        val fullPath = String.format("%s/%s.%s", getUserCacheFolder(), fileName, extensionName)
        // The callback runs at once on the caller's thread, whether or not the file exists.
        block(fullPath)
    }

    override fun fileDownload(fileUrl: String, suffix: String, cacheDir: String, block: (filePath: String) -> Unit) {
        // The caller receives this precomputed path, not the File passed to onComplete.
        val path = "$cacheDir/${fileUrl.md5()}.${suffix}"
        if (!File(cacheDir).exists()) {
            // initFolders only creates the Config folders, so this makes cacheDir exist only when
            // it is one of them.
            initFolders()
        }
        DownloadDispatcher.startDownload(fileUrl, path, object : DownloadCallback {
            override fun onComplete(file: File) {
                // Posting to the main looper runs the media scan and the caller's block on the
                // main thread.
                Handler(Looper.getMainLooper()).post {
                    try {
                        // If App.instance is null, this throws; the catch logs it and block is
                        // never called.
                        refreshLocalAlbum(App.instance!!, file)
                        block(path)
                    } catch (e: Exception) {
                        LogImp.logException(e)
                    }
                }
            }

            override fun onFailure(e: IOException) {

            }

            override fun onProgress(total: Long, current: Long) {

            }
        })
    }

    override fun getDurationFromLocalAAC(aacPath: String, block: (Int) -> Unit) {
        exception {
            val f = File(aacPath)
            if (f.exists() && audioSets.contains(aacPath.extensionName)) {
                val mp = MediaPlayer()
                try {
                mp.setDataSource(aacPath)
                // MediaPlayer duration is in milliseconds; the player is stopped and released
                // before the value is handed on.
                mp.setOnPreparedListener { mediaPlayer ->
                    val duration = mediaPlayer.duration
                    exception {
                        mp.stop()
                        mp.release()
                    }
                    block(duration)
                }
                // prepare() blocks; if it or setDataSource throws, the player is released and 0 is
                // reported.
                mp.prepare()
                } catch (e: Exception) {
                    LogImp.logException(e)
                    mp.release()
                    block(0)
                }
            } else {
                // A missing file or an extension outside audioSets also reports 0.
                block(0)
            }
        }
    }

    override fun refreshLocalAlbum(ctx: Context, file: File) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery apps
        // can see it.
        ctx.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
    }

    override fun fetchLocalFile(
        uri: Uri,
        type: String,
        mime_type: String,
        selectionArgs: Array<String>,
        block: (List<Map<String, String>>) -> Unit
    ) {
        var projection = arrayOf(
            "_data",
            "_display_name",
            "title",
            "mime_type",
            "_size",
            "date_modified"
        )
        // Only "video" adds the duration column; every other type uses the base projection.
        when (type) {
            "video" -> projection =
                arrayOf("_data", "_display_name", "title", "mime_type", "_size", "date_modified", "duration")
        }

        var selection = ""
        // With two args, this builds "mime_type =? or mime_type =? ": each "or" joins a condition
        // to the next, and the last one has none.
        selectionArgs.forEachIndexed { index, _ ->
            selection += "$mime_type ${if (selectionArgs.size == 1 || index == selectionArgs.size - 1) "=? " else "=? or "}"
        }
        // Newest rows come first; a null App.instance gives a null cursor and takes the empty-list
        // branch.
        val cursor = App.instance?.contentResolver?.query(uri, projection, selection, selectionArgs, "date_added desc")
        val list = mutableListOf<Map<String, String>>()

        if (cursor != null && cursor.count != 0) {
            while (cursor.moveToNext()) {
                val pathMap = mutableMapOf<String, String>()
                projection.forEach {
                    // Every projected column is read as a string, and a null value is stored as
                    // "".
                    pathMap[it] = cursor.getString(cursor.getColumnIndex(it)) ?: ""
                }
                list.add(pathMap)
            }
            cursor.close()

            block(list)
        } else {
            cursor?.close()
            block(listOf())
        }
    }

    override fun saveBitmapToFile(bitmap: Bitmap?): String {
        // The file name is the current time in milliseconds, inside Config.PHOTO.
        val fileName = Config.PHOTO + "/" + Date().time.toString() + ".png"
        val f = File(Config.PHOTO)
        if (!f.exists()) {
            f.mkdirs()
        }
        val file = File(fileName)
        val os = FileOutputStream(file)
        // A null bitmap throws here, and the stream is then left open; PNG is lossless, so the
        // quality of 100 has no effect.
        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, os)
        os.close()
        return fileName
    }

    override fun clearCacheFile() {
        val patterns = arrayListOf(".wav", ".aac", ".mp3")
        // Only direct children are deleted; File.delete fails on a non-empty subfolder.
        listOf(Config.AUDIO, Config.PHOTO, Config.TEMP).forEach {
            File(it).listFiles()?.forEach { f ->
                f.delete()
            }
        }
        File(Config.ROOT).listFiles()?.forEach {
            // The test uses contains, not an ending check, so "a.mp3.bak" also matches; these are
            // the audio files downloadAAC stores in ROOT.
            if (it.isFile && (it.name.contains(patterns[0]) || it.name.contains(patterns[1]) || it.name.contains(
                    patterns[2]
                ))
            ) {
                it.delete()
            }
        }
    }

    override fun getCacheFileSize(): String {
        var totalSize = 0L
        val patterns = arrayListOf(".wav", ".aac", ".mp3")

        // Missing folders are created first so that each listing below has a directory to read.
        if (!File(Config.TEMP).exists() || !File(Config.AUDIO).exists() || !File(Config.PHOTO).exists()) {
            initFolders()
        }

        listOf(Config.AUDIO, Config.PHOTO, Config.TEMP).forEach {
            val currentSize = FileUils.getTotalSizeOfFilesInDir(Executors.newFixedThreadPool(100), File(it))
            totalSize += currentSize
        }
        File(Config.ROOT).listFiles()?.forEach {
            if (it.isFile && (it.name.contains(patterns[0]) || it.name.contains(patterns[1]) || it.name.contains(
                    patterns[2]
                ))
            ) {
                totalSize += FileUils.getTotalSizeOfFile(it.absolutePath)
            }
        }
        // Integer division truncates: 5,242,879 bytes gives "4MB", and anything under 1 MiB gives
        // "0MB".
        return "${totalSize / (1024 * 1024)}MB"
    }
}
