/*
 * Declares logging calls that accept nullable exceptions, throwables and any values, plus a call
 * that writes to a named file.
 */
package com.norvetia.muma.module.api

interface LogApi {
    fun logHttpResponse(msg:String)
    fun logException(e: Exception?)
    fun logThrowable(e: Throwable?)
    fun loge(log: Any?)
    fun logi(log: Any?)
    fun writeLogToFile(fileName: String, msg: String)
}
