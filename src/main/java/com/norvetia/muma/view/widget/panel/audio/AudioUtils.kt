package com.norvetia.muma.view.widget.panel.audio

object AudioUtils {

    /**
     * A 16 bit PCM source for the given input, channels and rate, to hand to PullTransport.Default.
     */
    fun getMic(source: AudioTypeSource, channel: AudioChannel, sampleRate: AudioSampleRate): PullableSource {
        return PullableSource(source, channel, sampleRate)
    }
}
