/*
 * Declares file operations whose results mostly arrive through callbacks: Strings for the URL and
 * download methods, a list of string-keyed maps for fetchLocalFile, and an Int for
 * getDurationFromLocalAAC. Only saveBitmapToFile and getCacheFileSize return a value directly,
 * each a String.
 */
package com.norvetia.muma.module.api

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File

interface FileApi {
    fun initFolders()
    fun fetchLocalPathByUrl(url: String,block: (String)->Unit)
    fun fileDownload(fileUrl:String, suffix:String, cacheDir:String, block: (String) -> Unit)
    fun fetchLocalFile(uri:Uri,type:String,selection:String,selectionArgs:Array<String>,block:(List<Map<String,String>>)->Unit)
    fun createNoMedia(folder:String)
    fun refreshLocalAlbum(ctx: Context,file:File)
    fun getDurationFromLocalAAC(aacPath:String,block:(Int)->Unit)
    fun downloadAAC(url:String,block:(String)->Unit)
    fun saveBitmapToFile(bitmap: Bitmap?):String
    fun getCacheFileSize():String
    fun clearCacheFile()
    fun saveString(content:String,path:String)
}
