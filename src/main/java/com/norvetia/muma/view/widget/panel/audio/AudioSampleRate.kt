package com.norvetia.muma.view.widget.panel.audio

/**
 * Sample rate of the recording in Hz.
 */
enum class AudioSampleRate(val rate: Int) {
    HZ_8000(8000)
}
