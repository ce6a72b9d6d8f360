/*
 * Declares one query that hands a possibly null LocalVideoModel list to a callback.
 */
package com.norvetia.muma.module.api

import com.norvetia.muma.data.entity.LocalVideoModel

interface VideoApi {
    fun getVideoFolderList(block: (List<LocalVideoModel>?) -> Unit)
}
