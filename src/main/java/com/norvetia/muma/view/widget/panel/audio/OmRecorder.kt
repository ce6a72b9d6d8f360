/*
 * Builds a Recorder from a PullTransport and a File; the method called picks Wav or Pcm.
 */
package com.norvetia.muma.view.widget.panel.audio

import java.io.File

class OmRecorder {

    fun wav(pullTransport: PullTransport, file: File): Recorder {
        return Wav(pullTransport, file)
    }

    fun pcm(pullTransport: PullTransport, file: File): Recorder {
        return Pcm(pullTransport, file)
    }
}
