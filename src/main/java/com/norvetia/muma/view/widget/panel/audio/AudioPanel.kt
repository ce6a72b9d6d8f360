/*
 * Records microphone audio into a WAV file and plays it back, switching between an idle record
 * button, a live recording view with pause and resume, and a finished view with playback, redo and
 * confirm. create must be called first: it stores the Activity that updateTimer needs for
 * runOnUiThread, wires the click handlers and attaches the inflated layout. One Timer ticks once a
 * second and, depending on isRecording and the player state, advances either the recording counter
 * or the playback counter. The Recorder is built lazily on the first resume and dropped on stop,
 * so each new take starts a fresh recorder on filePath.
 */
package com.norvetia.muma.view.widget.panel.audio

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvetia.muma.R
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.gone
import com.norvetia.muma.extension.visible
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.uilibrary.DisplayManager
import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AudioPanel @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with no parent and only added to this panel in create, so the panel shows nothing
     * until create runs.
     */
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.panel_item_audio, null, false)
    private val clickRecode: LinearLayout = view.findViewById(R.id.ll_click_recode)
    private val rlAudioRecodeNow: RelativeLayout = view.findViewById(R.id.rl_audio_recode_now)
    private val audioRecodeTime: TextView = view.findViewById(R.id.tv_audio_recode_time)
    private val audioRecodeWave: ImageView = view.findViewById(R.id.iv_audio_recode_wave)
    private val audioRecodeWave1: ImageView = view.findViewById(R.id.iv_audio_recode_wave1)
    private val audioRecodePause: LinearLayout = view.findViewById(R.id.ll_click_recode_pause)
    private val rlAudioRecode: RelativeLayout = view.findViewById(R.id.rl_recode)
    private val rlAudioRecordPlayContainer: RelativeLayout =
        view.findViewById(R.id.rl_record_play_container)
    private val audioRecodeDelete: LinearLayout = view.findViewById(R.id.ll_click_recode_delete)
    private val audioRecodeGo: LinearLayout = view.findViewById(R.id.ll_click_recode_go)
    private val audioRecodeOver: LinearLayout = view.findViewById(R.id.ll_click_recode_over)
    private val rlAudioRecodeOver: RelativeLayout = view.findViewById(R.id.rl_audio_recode_over)
    private val audioPlayOrPause: ImageView = view.findViewById(R.id.iv_audio_play_or_pause)
    private val audioRecodeOverTime: TextView = view.findViewById(R.id.tv_audio_time)
    private val repeatRecode: TextView = view.findViewById(R.id.tv_repeat_recode)
    private val confirmAudio: TextView = view.findViewById(R.id.tv_send_audio)

    /**
     * The two wave images scroll together by one screen width: the first slides from its place to
     * the right edge while the second slides in from the left, so the wave appears continuous.
     */
    private val objAnim1: ObjectAnimator =
        ObjectAnimator.ofFloat(audioRecodeWave, "translationX", 0f, DisplayManager.getScreenWidth().toFloat())
    private val objAnim2: ObjectAnimator =
        ObjectAnimator.ofFloat(audioRecodeWave1, "translationX", -DisplayManager.getScreenWidth().toFloat(), 0f)

    //录音源麦克风
    private var source: AudioTypeSource = AudioTypeSource.MIC

    //录音模式
    private var channel: AudioChannel = AudioChannel.STEREO

    //抽样率
    private var sampleRate: AudioSampleRate = AudioSampleRate.HZ_8000

    /**
     * The millisecond timestamp is taken once at construction, so later takes reuse this path
     * until resetPath picks a new one.
     */
    private var filePath: String = Config.AUDIO + "/audio_" + (Date().time) + ".wav"

    private lateinit var activity: Activity

    private var recorder: Recorder? = null

    private var player: MediaPlayer? = null

    private var isRecording = false

    private var audioTime = 0

    private var recorderSecondsElapsed = 0

    private var playerSecondsElapsed = 0

    private var timer: Timer? = null

    init {

        // Each pass lasts 10 seconds and is repeated 200 times after the first.
        objAnim1.duration = 10000
        objAnim2.duration = 10000
        objAnim1.repeatCount = 200
        objAnim2.repeatCount = 200
    }

    fun create(
        activity: Activity,
        confirmRecodeOverListener: (String, Int) -> Unit,
        deleteRecodeListener: () -> Unit
    ) {
        // Folders are prepared before any recording is written under Config.AUDIO.
        if (!File(Config.AUDIO).exists()) {
            FileImp.initFolders()
        }
        this.activity = activity
        addClickEvent(confirmRecodeOverListener, deleteRecodeListener)
        addView(view)
    }

    /**
     * Returns the panel to the idle record button and stops any recording or playback through
     * restartRecording, keeping the current filePath.
     */
    fun reset() {
        gone(rlAudioRecodeNow)
        gone(rlAudioRecodeOver)
        visible(clickRecode)
        restartRecording()
    }

    /**
     * A new timestamp gives the next take its own file before the panel is reset.
     */
    fun resetPath() {
        filePath = Config.AUDIO + "/audio_" + (Date().time) + ".wav"
        reset()
    }

    private fun addClickEvent(
        confirmRecodeOverListener: (String, Int) -> Unit,
        deleteRecodeListener: () -> Unit
    ) {

        clickRecode.setOnClickListener {

            gone(clickRecode)
            gone(rlAudioRecodeOver)
            visible(rlAudioRecodeNow)
            visible(audioRecodePause)
            gone(rlAudioRecode)
            resumeRecording()
            objAnim1.start()
            objAnim2.start()
        }

        // The recorder object is kept, so the continue button resumes into the same file and the
        // seconds count carries on.
        audioRecodePause.setOnClickListener {

            visible(rlAudioRecodeNow)
            gone(audioRecodePause)
            visible(rlAudioRecode)
            pauseRecording()
            objAnim1.pause()
            objAnim2.pause()
        }

        audioRecodeGo.setOnClickListener {

            gone(rlAudioRecode)
            visible(audioRecodePause)
            resumeRecording()
            objAnim1.resume()
            objAnim2.resume()
        }

        audioRecodeDelete.setOnClickListener {

            visible(clickRecode)
            gone(rlAudioRecodeOver)
            gone(rlAudioRecodeNow)
            restartRecording()
            deleteRecodeListener.invoke()
        }

        // audioTime must be read before stopRecording zeroes recorderSecondsElapsed; after seven
        // ticks both audioTime and the label hold 7.
        audioRecodeOver.setOnClickListener {

            gone(rlAudioRecodeNow)
            visible(rlAudioRecodeOver)
            audioTime = recorderSecondsElapsed
            audioRecodeOverTime.text = "${recorderSecondsElapsed}s"
            audioPlayOrPause.isSelected = false
            stopRecording()
        }

        // Any exception from setDataSource, prepare or start is discarded, so a file that cannot
        // be opened leaves the button with no effect.
        audioPlayOrPause.setOnClickListener {

            if (isPlaying()) {
                stopPlaying()
            } else {
                try {
                    startPlaying()
                } catch (_: Exception) {
                }
            }
        }

        repeatRecode.setOnClickListener {

            gone(rlAudioRecodeNow)
            gone(rlAudioRecodeOver)
            visible(clickRecode)
            restartRecording()
            deleteRecodeListener.invoke()
        }

        // audioTime is 0 unless the finish button was pressed; the panel state is not changed
        // here.
        confirmAudio.setOnClickListener {
            confirmRecodeOverListener.invoke(filePath, audioTime)
        }
    }

    /**
     * Any earlier player is released before a new one is built, and the playback counter starts
     * again from 0.
     */
    private fun startPlaying() {
        player?.release()
        player = MediaPlayer()
        player!!.setDataSource(filePath)
        player!!.prepare()

        player!!.start()
        rlAudioRecordPlayContainer.setBackgroundResource(R.drawable.icon_record_play_pause_bg)
        audioRecodeOverTime.text = "0s"
        playerSecondsElapsed = 0
        startTimer()
    }

    /**
     * stop then reset leaves the player idle, so isPlaying reports false until startPlaying builds
     * a new one.
     */
    private fun stopPlaying() {
        rlAudioRecordPlayContainer.setBackgroundResource(R.drawable.icon_record_play_bg)
        player?.apply {
            stop()
            reset()
        }
        stopTimer()
    }

    /**
     * A recorder is only built when none exists, that is on the first resume after idle or after a
     * stop; the label is cleared only then, so a resumed take keeps counting.
     */
    private fun resumeRecording() {

        isRecording = true
        if (recorder == null) {
            audioRecodeTime.text = "0s"
            recorder = OmRecorder().wav(
                PullTransport.Default(AudioUtils.getMic(source, channel, sampleRate)), File(filePath)
            )
        }
        recorder!!.resumeRecording()
        startTimer()
    }

    private fun pauseRecording() {

        isRecording = false
        recorder?.pauseRecording()
        stopTimer()
    }

    /**
     * Setting recorder to null inside apply makes the next resumeRecording create a new recorder
     * for filePath.
     */
    private fun stopRecording() {

        recorderSecondsElapsed = 0
        recorder?.apply {
            stopRecording()
            recorder = null
        }
        stopTimer()
    }

    private fun restartRecording() {

        // Only one of the two is stopped: an active or paused recorder takes precedence over
        // playback.
        if (isRecording || recorder != null) {
            stopRecording()
        } else if (isPlaying()) {
            stopPlaying()
        }

        audioTime = 0
        recorderSecondsElapsed = 0
        playerSecondsElapsed = 0
        audioRecodeTime.text = "0s"
    }

    /**
     * Cancelling any running timer first keeps a single ticking Timer, so the counter never
     * advances twice per second.
     */
    private fun startTimer() {
        stopTimer()
        timer = Timer()
        // The first tick runs one second after start, so the counter shows 1s after one second and
        // 2s after two seconds.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                updateTimer()
            }
        }, 1000L, 1000L)
    }

    /**
     * cancel stops future ticks and purge drops the cancelled task from the queue.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    /**
     * Called on the Timer thread, so all view updates are posted to the activity's UI thread;
     * recording takes priority, and when neither recording nor playing, playback has ended and the
     * play background is restored.
     */
    private fun updateTimer() {
        activity.runOnUiThread {

            if (isRecording) {
                recorderSecondsElapsed++
                audioRecodeTime.text = "${recorderSecondsElapsed}s"
            } else if (isPlaying()) {

                playerSecondsElapsed++
                audioRecodeOverTime.text = "${playerSecondsElapsed}s"
            } else {
                rlAudioRecordPlayContainer.setBackgroundResource(R.drawable.icon_record_play_bg)
            }
        }
    }

    /**
     * Reports false while recording, and any exception from MediaPlayer.isPlaying is treated as
     * not playing.
     */
    private fun isPlaying(): Boolean {

        return try {
            player?.isPlaying == true && !isRecording
        } catch (_: Exception) {
            false
        }
    }
}
