package com.norvetia.muma.view.widget.panel.audio

import java.io.File

/**
 * Records raw 16 bit PCM samples into the file.
 */
class Pcm(pullTransport: PullTransport, file: File) : AbstractRecorder(pullTransport, file)
