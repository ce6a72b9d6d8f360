/*
 * Shows a tappable voice-message bubble that plays an audio clip and counts its length down in
 * seconds. A caller first hands over the clip data with setEnableClick, then calls create, which
 * sets up the tap behaviour in initView and attaches the inflated layout. Clips whose URL contains
 * ".wav" are downloaded first and are played through this view's own MediaPlayer. Other clips are
 * fetched through FileImp and played through AudioImp. All branches share the isStop toggle and a
 * countdown registered with TimeDownUtils.
 */
package com.norvetia.muma.view.widget.talkview

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cafe.adriel.androidaudioconverter.AndroidAudioConverter
import cafe.adriel.androidaudioconverter.callback.IConvertCallback
import cafe.adriel.androidaudioconverter.model.AudioFormat
import com.norvetia.muma.R
import com.norvetia.muma.data.config.Config
import com.norvetia.muma.extension.getExtensionName
import com.norvetia.muma.extension.toast
import com.norvetia.muma.module.imp.AudioImp
import com.norvetia.muma.module.imp.FileImp
import com.norvetia.muma.mvp.model.ExtBean
import com.norvetia.muma.utils.MIUIUtils
import com.norvetia.muma.utils.TimeDownUtils
import java.io.File
import kotlin.math.max

/**
 * The constructors only pass their arguments to LinearLayout, and nothing is shown until create()
 * runs.
 */
class AudioView : LinearLayout {
    private var view: View
    /**
     * True while idle; a tap in that state starts playback and sets it false, and the next tap
     * stops playback and sets it back to true.
     */
    private var isStop: Boolean = true
    /**
     * Read only when choosing the bubble background at the end of initView.
     */
    private var enableClick = false
    /**
     * Player used by the WAV branches; null when nothing is playing through it.
     */
    private var player: MediaPlayer? = null
    /**
     * Must be set through setEnableClick before create, since initView reads it and reading a
     * lateinit property before assignment throws.
     */
    private lateinit var extbean: ExtBean
    private lateinit var rlContainer: RelativeLayout
    private lateinit var tvAudioTime: TextView

    init {
        // Inflated without a parent so its children can be looked up here; create attaches it
        // later.
        view = LayoutInflater.from(context).inflate(R.layout.item_audio_view, null, false)
        rlContainer = view.findViewById(R.id.rl_container)
        tvAudioTime = view.findViewById(R.id.tv_audio_length)
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun initView() {
        val audioUrl = extbean.extUrl
        val audioTime = extbean.extTime

        // Any URL containing ".wav" anywhere, not only at its end, takes the download branch.
        when {
            audioUrl.contains(".wav") -> {
                var localAudio = ""
                // Shows the full length at once, e.g. 7 becomes "7s", before the download
                // completes.
                tvAudioTime.text = String.format("%ds", audioTime)
                // 下载文件 并转码
                FileImp.fileDownload(audioUrl, audioUrl.getExtensionName(), Config.ROOT) { filePath ->
                    if (filePath.isNotEmpty()) {
                        // An empty path from the download means no click handler is set, so taps
                        // then do nothing.
                        localAudio = filePath
                        // When isMIUI() is true the WAV is converted to MP3 and played through
                        // play(); otherwise the downloaded path is rewritten and played.
                        if (MIUIUtils.isMIUI()) {
                            val file = File(localAudio)
                            // Swaps the last extension for ".mp3", so ".../clip.wav" maps to
                            // ".../clip.mp3"; whether this sibling exists decides if conversion is
                            // skipped.
                            val fileConverted = File(localAudio.substring(0, localAudio.lastIndexOf(".")) + ".mp3")
                            // 判断是否已经转码
                            if (fileConverted.exists()) {
                                rlContainer.setOnClickListener {
                                    if (isStop) {
                                        val item = Uri.fromFile(fileConverted)
                                        play(item)
                                        // Counts down from the clip length once a second, and
                                        // integer division shows 4999 ms as "4s". onFinish puts
                                        // back the full length, at least "1s", so a length of 0
                                        // ends as "1s".
                                        TimeDownUtils.putTimer(0, object : CountDownTimer((audioTime * 1000).toLong(), 1000L) {
                                            override fun onFinish() {
                                                tvAudioTime.text = String.format("%ds", max(audioTime, 1))
                                            }

                                            override fun onTick(millisUntilFinished: Long) {
                                                tvAudioTime.text = String.format("%ds", millisUntilFinished / 1000)
                                            }
                                        })
                                        // isStop was true here, so this sets it to false.
                                        isStop = !isStop
                                    } else {
                                        stopPlaying()
                                        TimeDownUtils.clearAllTimers()
                                        isStop = true
                                    }
                                }
                            } else {
                                // 文件转码
                                AndroidAudioConverter.with(context)
                                        .setFile(file)
                                        .setFormat(AudioFormat.MP3)
                                        .setCallback(object : IConvertCallback {
                                            // The tap handler is installed only after conversion
                                            // succeeds, so until then tapping the bubble does
                                            // nothing.
                                            override fun onSuccess(convertedFile: File?) {
                                                rlContainer.setOnClickListener {
                                                    if (isStop) {
                                                        val item = Uri.fromFile(convertedFile)
                                                        play(item)
                                                        TimeDownUtils.putTimer(0, object : CountDownTimer((audioTime * 1000).toLong(), 1000L) {
                                                            override fun onFinish() {
                                                                tvAudioTime.text = String.format("%ds", max(audioTime, 1))
                                                            }

                                                            override fun onTick(millisUntilFinished: Long) {
                                                                tvAudioTime.text = String.format("%ds", millisUntilFinished / 1000)
                                                            }
                                                        })
                                                        isStop = !isStop
                                                    } else {
                                                        stopPlaying()
                                                        TimeDownUtils.clearAllTimers()
                                                        isStop = true
                                                    }
                                                }
                                            }

                                            override fun onFailure(e: Exception?) {

                                            }
                                        })
                                        .convert()
                            }
                        } else {
                            rlContainer.setOnClickListener {
                                if (isStop) {
                                    context.toast("播放语音")
                                    // 用 /sdcard 替换下载路径的前四段
                                    var item = "/sdcard"
                                    // Splitting an absolute path gives an empty first element, so
                                    // indices 0 to 3 hold "" and the first three directories; e.g.
                                    // "/a/b/c/d/e.wav" becomes "/sdcard/d/e.wav".
                                    val list = localAudio.split("/")
                                    list.forEachIndexed { index, s ->
                                        if (index >= 4) {
                                            item += "/$s"
                                        }
                                    }
                                    val itemUri = Uri.fromFile(File(item))
                                    play(itemUri)
                                    TimeDownUtils.putTimer(0, object : CountDownTimer((audioTime * 1000).toLong(), 1000L) {
                                        override fun onFinish() {
                                            tvAudioTime.text = String.format("%ds", max(audioTime, 1))
                                        }

                                        override fun onTick(millisUntilFinished: Long) {
                                            tvAudioTime.text = String.format("%ds", millisUntilFinished / 1000)
                                        }
                                    })
                                    isStop = !isStop
                                } else {
                                    stopPlaying()
                                    TimeDownUtils.clearAllTimers()
                                    isStop = true
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                // Non-WAV clips show their stored length at once and start downloading right away,
                // while the tap handler is set without waiting for the download.
                tvAudioTime.text = String.format("%ds", audioTime)
                FileImp.downloadAAC(audioUrl) {
                    if (it.isNotEmpty()) {
                        FileImp.getDurationFromLocalAAC(it) {
                        }
                    }
                }
                rlContainer.setOnClickListener {
                    if (isStop) {
                        context.toast("播放语音")
                        // The local file is looked up on each tap and played only if it exists.
                        // The countdown and the isStop toggle below run whether or not playback
                        // started.
                        FileImp.fetchLocalPathByUrl(audioUrl) {
                            if (File(it).exists()) {
                                AudioImp.playLocalMusic(it)
                            }
                        }
                        TimeDownUtils.putTimer(0, object : CountDownTimer((audioTime * 1000).toLong(), 1000L) {
                            override fun onFinish() {
                                tvAudioTime.text = String.format("%ds", max(audioTime, 1))
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                tvAudioTime.text = String.format("%ds", millisUntilFinished / 1000)
                            }
                        })
                        isStop = !isStop
                    } else {
                        // Stops through AudioImp rather than stopPlaying(), because this branch
                        // never uses this view's player.
                        AudioImp.stopLocalMusic()
                        TimeDownUtils.clearAllTimers()
                        isStop = true
                    }
                }
            }
        }

        // enableClick changes only the background; taps are handled the same either way.
        rlContainer.setBackgroundResource(if (enableClick) R.drawable.icon_audio_bg else R.drawable.icon_audio_bg1)
    }

    /** Plays [uri] once; a player still playing is released first, and each one is released when it ends. */
    private fun play(uri: Uri) {
        // Releasing the previous player stops and frees it, so two clips never overlap through
        // this view.
        player?.release()
        // MediaPlayer.create returns null when the URI cannot be prepared, and the safe calls
        // below then do nothing.
        player = MediaPlayer.create(context, uri)
        // Clearing the field on completion keeps stopPlaying and the next play from releasing a
        // player that is already released.
        player?.setOnCompletionListener { it.release(); player = null }
        player?.isLooping = false
        player?.start()
    }

    /**
     * Release rather than stop: a released player cannot restart, so the next play always creates
     * a new one.
     */
    private fun stopPlaying() {
        player?.release()
        player = null
    }

    /**
     * Stores the settings and returns this so the caller can chain create(). Calling it again
     * after create leaves the tap handlers already installed as they were.
     */
    fun setEnableClick(enableClick: Boolean, extbean: ExtBean): AudioView {
        this.enableClick = enableClick
        this.extbean = extbean
        return this
    }

    /**
     * Must follow setEnableClick. Each call runs initView again and adds the same view, and adding
     * a view that already has a parent throws IllegalStateException, so call it once.
     */
    fun create(): AudioView {
        initView()
        addView(view)
        return this
    }
}
