package com.norvetia.muma.view.widget.panel.audio

import android.media.AudioFormat
import android.media.AudioRecord

/**
 * An AudioRecord with its settings (16 bit PCM). The AudioRecord is made on the first pull and
 * released by release(). While enabledToBePulled is false, a running pull ends.
 */
class PullableSource(val source: AudioTypeSource, val channel: AudioChannel, val sampleRate: AudioSampleRate) {

    val encoding = AudioFormat.ENCODING_PCM_16BIT

    val bitsPerSample = 16

    @Volatile
    var enabledToBePulled = false

    val bufferSize: Int by lazy {
        val minSize = AudioRecord.getMinBufferSize(sampleRate.rate, channel.channel, encoding)
        // Falls back to 100 ms of audio when the platform cannot tell.
        if (minSize > 0) minSize else sampleRate.rate * channel.count * 2 / 10
    }

    private var audioRecord: AudioRecord? = null

    fun audioRecord(): AudioRecord {
        return audioRecord ?: AudioRecord(source.source, sampleRate.rate, channel.channel, encoding, bufferSize).also {
            audioRecord = it
        }
    }

    fun release() {
        audioRecord?.release()
        audioRecord = null
    }
}
