/*
 * Formats log text with the calling file, line number and method name, prints it to Logcat and
 * appends it to files under Config.ROOT/log on a ThreadPoolManager task. Every public method
 * funnels into log(). log() reads the stack and picks a file by level: infoLevel goes to
 * mumaLog.log and errorLevel to mumaError.log. DEBUG gates all output in realDealLog, and the
 * info-level calls are checked against it earlier as well. logWriteToFile further gates the file
 * writes.
 */
package com.norvetia.muma.module.imp

import android.util.Log
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.module.api.LogApi
import com.norvetia.muma.module.tools.ThreadPoolManager
import java.io.File
import java.io.FileWriter

object LogImp : LogApi {

    private var infoLevel = Log.DEBUG
    private var errorLevel = Log.WARN

    private var DEBUG = true
    private var logWriteToFile = true

    override fun writeLogToFile(fileName: String, msg: String) {
        ThreadPoolManager.execute(Runnable {
            val filePath = Config.ROOT + "/log/" + fileName
            // The log folder is made through FileImp.initFolders before the file inside it is
            // created.
            if (!File(Config.ROOT + "/log").exists()) {
                FileImp.initFolders()
            }
            if (!File(filePath).exists()) {
                File(filePath).createNewFile()
            }

            // Append mode keeps earlier lines, and a failed write is dropped silently.
            try {
                //**********************************   向文件里追加日志    *********************************//
                FileWriter(filePath, true).use { fileWriter ->
                    fileWriter.write("$msg\n")
                }
            } catch (e: Exception) {
            }
        })
    }

    override fun logException(e: Exception?) {
        log(errorLevel, null, Log.getStackTraceString(e))
    }

    override fun logThrowable(e: Throwable?) {
        log(errorLevel, null, Log.getStackTraceString(e))
    }

    override fun logi(log: Any?) {
        if (DEBUG) {
            log(infoLevel, null, log)
        }
    }

    override fun loge(log: Any?) {
        log(errorLevel, null, log)
    }

    override fun logHttpResponse(msg: String) {
        if (DEBUG) {
            log(infoLevel, null, msg)
        }
    }

    private fun log(type: Int, tagStr: String?, obj: Any?) {
        val stackTrace = Thread.currentThread().stackTrace
        // Index 4 relies on a fixed call depth. Every caller of log() is one of the public methods
        // above, so the chosen frame sits at the same distance from log() each time.
        val targetElement = stackTrace[4]
        val fileName = targetElement.fileName
        val methodName = targetElement.methodName
        val lineNumber = targetElement.lineNumber
        val tag = tagStr ?: fileName
        // Upper-cases the first letter, e.g. "getPictureFolderList" becomes
        // "GetPictureFolderList".
        val methodNameShow = methodName.substring(0, 1).toUpperCase() + methodName.substring(1)
        // Builds text such as "#ImageImp.kt#57#GetPictureFolderList#message".
        var msg = StringBuilder()
                .append("#").append(fileName)
                .append("#").append(lineNumber)
                .append("#").append(methodNameShow).toString()
        val objMsg = obj?.toString() ?: "log on null object"
        msg += "#$objMsg"

        // A type equal to neither level field is dropped without output.
        when (type) {
            infoLevel -> realDealLog(tag, msg, "mumaLog.log")
            errorLevel -> realDealLog(tag, msg, "mumaError.log")
        }
    }

    private fun realDealLog(tag: String?, logStr: String, logName: String) {
        if (DEBUG) {
            // Both levels print through Log.i, and only the file name differs.
            Log.i(tag, logStr)
            if (logWriteToFile) {
                writeLogToFile(logName, logStr)
            }
        }
    }
}
