package com.norvetia.muma.view.widget.panel.audio

import android.media.AudioRecord
import java.io.IOException
import java.io.OutputStream

/**
 * Moves audio from a PullableSource into an output stream.
 */
interface PullTransport {

    fun pullableSource(): PullableSource

    /**
     * Records into outputStream until the source is no longer enabled to be pulled; blocks while
     * recording.
     */
    @Throws(IOException::class)
    fun start(outputStream: OutputStream)

    /**
     * Ends the pull and frees the AudioRecord.
     */
    fun stop()

    class Default(private val source: PullableSource) : PullTransport {

        override fun pullableSource(): PullableSource = source

        override fun start(outputStream: OutputStream) {
            val audioRecord = source.audioRecord()
            val buffer = ByteArray(source.bufferSize)
            audioRecord.startRecording()
            try {
                while (source.enabledToBePulled) {
                    val read = audioRecord.read(buffer, 0, buffer.size)
                    if (read > 0) {
                        outputStream.write(buffer, 0, read)
                    } else if (read < 0) {
                        // ERROR_INVALID_OPERATION / ERROR_BAD_VALUE / ERROR_DEAD_OBJECT
                        break
                    }
                }
            } finally {
                if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop()
                }
            }
        }

        override fun stop() {
            source.enabledToBePulled = false
            source.release()
        }
    }
}
