/*
 * Writes recordings as WAV. When the file opens, 44 zero bytes are reserved and the audio follows
 * them. On stop, those bytes are overwritten with a RIFF header built from the file length and the
 * source's channel count, rate and sample size.
 */
package com.norvetia.muma.view.widget.panel.audio

import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile

/**
 * Records into a WAV file: room for the 44 byte header is kept at the start and the header is
 * written when recording stops, once the data length is known.
 */
class Wav(pullTransport: PullTransport, file: File) : AbstractRecorder(pullTransport, file) {

    private companion object {
        const val HEADER_SIZE = 44
    }

    override fun onStreamOpened(outputStream: OutputStream) {
        outputStream.write(ByteArray(HEADER_SIZE))
    }

    override fun onStopped() {
        val source = pullTransport.pullableSource()
        val channels = source.channel.count
        val sampleRate = source.sampleRate.rate
        val bitsPerSample = source.bitsPerSample
        RandomAccessFile(file, "rw").use { wavFile ->
            val dataSize = wavFile.length() - HEADER_SIZE
            wavFile.seek(0)
            wavFile.write(header(dataSize, channels, sampleRate, bitsPerSample))
        }
    }

    private fun header(dataSize: Long, channels: Int, sampleRate: Int, bitsPerSample: Int): ByteArray {
        // For the 8000 Hz stereo 16 bit source this gives 8000*2*2 = 32000 bytes per second and 4
        // bytes per frame.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        val blockAlign = channels * bitsPerSample / 8
        val header = ByteArray(HEADER_SIZE)
        var i = 0
        fun text(s: String) = s.forEach { header[i++] = it.toByte() }
        // Values are written little-endian, lowest byte first.
        fun int32(v: Long) = (0..3).forEach { header[i++] = (v shr (8 * it) and 0xff).toByte() }
        fun int16(v: Int) = (0..1).forEach { header[i++] = (v shr (8 * it) and 0xff).toByte() }
        text("RIFF")
        int32(36 + dataSize)
        text("WAVE")
        text("fmt ")
        int32(16)
        int16(1) // PCM
        int16(channels)
        int32(sampleRate.toLong())
        int32(byteRate.toLong())
        int16(blockAlign)
        int16(bitsPerSample)
        text("data")
        int32(dataSize)
        return header
    }
}
