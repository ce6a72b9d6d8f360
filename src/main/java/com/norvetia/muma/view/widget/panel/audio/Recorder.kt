/*
 * Contract for starting, pausing, resuming and stopping recording, plus a silenceTime callback.
 */
package com.norvetia.muma.view.widget.panel.audio

interface Recorder {

    fun startRecording()

    fun pauseRecording()

    fun resumeRecording()

    fun stopRecording()

    interface OnSilenceListener {
        fun onSilence(silenceTime: Long)
    }
}
