/*
 * Declares notification volume plus play, pause, resume and stop of audio by path.
 */
package com.norvetia.muma.module.api

interface AudioApi {
    fun setNotificationVolume(volume: Int)
    fun playLocalMusic(localPath: String)
    fun pauseLocalMusic()
    fun resumeLocalMusic()
    fun stopLocalMusic()
}
