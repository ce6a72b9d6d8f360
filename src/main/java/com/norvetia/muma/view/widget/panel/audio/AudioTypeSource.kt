package com.norvetia.muma.view.widget.panel.audio

import android.media.MediaRecorder

/**
 * Where the recording comes from (MediaRecorder.AudioSource value).
 */
enum class AudioTypeSource(val source: Int) {
    MIC(MediaRecorder.AudioSource.MIC)
}
