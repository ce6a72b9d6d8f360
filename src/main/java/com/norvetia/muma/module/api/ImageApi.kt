/*
 * Declares one query that takes a Context and hands a possibly null PictureFolderModel list to a
 * callback.
 */
package com.norvetia.muma.module.api

import android.content.Context

import com.norvetia.muma.data.entity.PictureFolderModel

interface ImageApi {
    fun getPictureFolderList(ctx: Context, block: (List<PictureFolderModel>?) -> Unit)
}
