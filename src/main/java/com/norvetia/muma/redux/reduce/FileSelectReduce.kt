/*
 * Answers file-selection actions by loading media folder lists and passing each result to the
 * callback as a CommonState tagged with the action type. Result 1 means a list was delivered, and
 * result 2 means the image list could not be requested. The reply comes from inside the loader's
 * callback, not when handleAction returns.
 */
package com.norvetia.muma.redux.reduce

import com.telradex.base.reduce.Action
import com.telradex.base.reduce.Reduce
import com.telradex.base.reduce.State
import com.norvetia.muma.base.App
import com.norvetia.muma.module.imp.ImageImp
import com.norvetia.muma.module.imp.VideoImp
import com.norvetia.muma.redux.state.CommonState

/**
 * 文件选择的Reduce
 */
class FileSelectReduce :Reduce {


    companion object {
        const val ACTION_GET_IMAGE_LIST = "GET_IMAGE_LIST"

        const val ACTION_GET_VIDEO_LIST = "GET_VIDEO_LIST"
    }

    override fun handleAction(action: Action, call: (State) -> Unit) {
        when (action.type) {
            ACTION_GET_IMAGE_LIST -> {
                // The image loader needs the App instance. When App.instance is null, the elvis
                // branch reports result 2 with null data.
                App.instance?.let {
                    ImageImp.getPictureFolderList(it) {
                        call(CommonState(ACTION_GET_IMAGE_LIST, 1, it))
                    }
                } ?: call(CommonState(ACTION_GET_IMAGE_LIST, 2, null))
            }
            // The video branch needs no App instance and has no failure path, so it reports result
            // 1 with whatever VideoImp hands back.
            ACTION_GET_VIDEO_LIST -> {
                VideoImp.getVideoFolderList {
                    call(CommonState(ACTION_GET_VIDEO_LIST, 1, it))
                }
            }
        }
    }

}
