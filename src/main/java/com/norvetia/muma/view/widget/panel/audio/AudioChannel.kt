package com.norvetia.muma.view.widget.panel.audio

import android.media.AudioFormat

/**
 * Channel configuration of the recording (AudioFormat.CHANNEL_IN_* value) and its channel count.
 */
enum class AudioChannel(val channel: Int, val count: Int) {
    STEREO(AudioFormat.CHANNEL_IN_STEREO, 2)
}
