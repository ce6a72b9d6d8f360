/*
 * Singleton that plays one sound file at a time on the ring stream through a SoundPool created on
 * first use. setup must supply a Context before the first playback, because the AudioManager is
 * fetched only when the pool is built. playLocalMusic stops and unloads the previous sound, then
 * loads the new one, and the load-complete listener starts it. soundId and streamId are shared
 * state, and 0 in either means none.
 */
package com.norvetia.muma.module.imp

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.SoundPool

import com.norvetia.muma.module.api.AudioApi

@SuppressLint("StaticFieldLeak")
object AudioImp:AudioApi {
    private var ctx:Context?=null
    private var soundId = 0
    private var streamId = 0
    private var ringMode = -1
    private var audioManager: AudioManager? = null
    private var loop = false
    private var soundPool: SoundPool? = null
    /**
     * Plays only after a successful load (status 0) and only when the ringer is in normal mode, so
     * silent or vibrate mode leaves the sound loaded but not playing. Both channel volumes take
     * the current ring stream volume.
     */
    private var onLoadCompleteListener = SoundPool.OnLoadCompleteListener { soundPool, sampleId, status ->
        if (soundId != 0 && status == 0) {
            val ringMode = audioManager?.ringerMode
            if (audioManager != null && ringMode == AudioManager.RINGER_MODE_NORMAL) {
                // 正常模式，放音
                val maxVolume =
                    audioManager?.getStreamVolume(AudioManager.STREAM_RING)
                streamId =
                    maxVolume?.let {
                        soundPool.play(
                            soundId,
                            it.toFloat(), maxVolume.toFloat(), 1, //音源id  左右音量  优先级
                            if (loop) -1 else 0, //0表示播放一次，-1为永久播放
                            1.0f //播放速度
                        )
                    }!!
            }
        }
    }
    fun setup(context: Context){
        ctx = context
    }
    /**
     * Has no effect until initSoundPool has obtained the AudioManager.
     */
    override fun setNotificationVolume(volume: Int) {
        audioManager?.setStreamVolume(
            AudioManager.STREAM_NOTIFICATION, volume,
            AudioManager.FLAG_PLAY_SOUND
        )
    }

    /**
     * Resetting both ids to 0 stops a second call from repeating the stop or unload, and nothing
     * happens while the pool is null.
     */
    private fun stop() {
        soundPool?.let {
            if(streamId != 0){
                it.stop(streamId)
                streamId = 0
            }
            if(soundId != 0){
                it.unload(soundId)
                soundId = 0
            }
        }
    }
    override fun playLocalMusic(localPath: String) {
        initSoundPool()
        soundId = soundPool?.load(localPath,1)?:0
    }
    override fun pauseLocalMusic() {
        soundPool?.pause(streamId)
    }
    override fun resumeLocalMusic() {
        soundPool?.resume(streamId)
    }
    override fun stopLocalMusic() {
        stop()
    }
    private fun play2(ringId: Int) {
        initSoundPool()
        val ringMode = audioManager?.ringerMode
        if (audioManager != null && ringMode == AudioManager.RINGER_MODE_NORMAL) {
            // 正常模式，放音
            soundId = soundPool?.load(ctx,ringId, 1)!!
        }
    }

    private fun initSoundPool() {
        // Releasing the previous stream and sample first keeps at most one sound loaded.
        stop()
        if (soundPool == null) {
            soundPool = SoundPool(1, AudioManager.STREAM_RING, 0)
            soundPool?.setOnLoadCompleteListener(onLoadCompleteListener)
            audioManager = ctx?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
            if (audioManager != null) {
                ringMode = audioManager?.ringerMode!!
            }
        }
    }
}
