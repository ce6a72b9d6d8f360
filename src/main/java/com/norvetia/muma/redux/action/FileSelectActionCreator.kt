/*
 * Dispatches the image-list and video-list actions with no payload; FileSelectReduce answers each
 * with a CommonState that carries the folder list it loaded.
 */
package com.norvetia.muma.redux.action

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.ActionCreator
import com.norvetia.muma.redux.reduce.FileSelectReduce

object FileSelectActionCreator :ActionCreator() {

    /**
     * 获取图库
     */
    fun getImageList() {
        dispatch(Action(FileSelectReduce.ACTION_GET_IMAGE_LIST, null))
    }

    /**
     * 获取视频
     */

    fun getVideoList() {
        dispatch(Action(FileSelectReduce.ACTION_GET_VIDEO_LIST, null))
    }

}
