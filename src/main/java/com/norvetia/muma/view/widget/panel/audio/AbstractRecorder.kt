package com.norvetia.muma.view.widget.panel.audio

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Records from pullTransport into file on a background thread. Pause and resume append to the same
 * file; stopRecording waits for the last audio to be written and closes the file.
 */
abstract class AbstractRecorder(protected val pullTransport: PullTransport, protected val file: File) : Recorder {

    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    private var outputStream: OutputStream? = null

    /**
     * Called once, with the newly opened file, before any audio is written.
     */
    protected open fun onStreamOpened(outputStream: OutputStream) {}

    /**
     * Called after stopRecording closed the file (only when something was recorded into it).
     */
    protected open fun onStopped() {}

    private fun outputStream(): OutputStream {
        return outputStream ?: FileOutputStream(file).also {
            outputStream = it
            onStreamOpened(it)
        }
    }

    override fun startRecording() {
        pullTransport.pullableSource().enabledToBePulled = true
        executorService.submit {
            try {
                pullTransport.start(outputStream())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun pauseRecording() {
        pullTransport.pullableSource().enabledToBePulled = false
    }

    override fun resumeRecording() {
        startRecording()
    }

    override fun stopRecording() {
        pullTransport.pullableSource().enabledToBePulled = false
        executorService.shutdown()
        executorService.awaitTermination(2, TimeUnit.SECONDS)
        pullTransport.stop()
        outputStream?.let {
            it.flush()
            it.close()
            outputStream = null
            onStopped()
        }
    }
}
