/*
 * Keeps one process-wide MediaPlayer and the one player view that receives its events. prepare
 * releases any previous player and builds a new one with this object as its prepared, error and
 * info listener. It then applies the mute setting and the last surface and starts async
 * preparation, and onPrepared starts playback. The surface and mute settings outlive each player,
 * and releaseAllVideos tears down the player and returns the last listener view to idle.
 */
package com.norvetia.muma.view.widget.videomanager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Holds the one android.media.MediaPlayer shared by the video player views: the view that starts
 * playing (StandardGSYVideoPlayer2.startPlayLogic) becomes the listener of the player's events.
 */
public class GSYVideoManager2 implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    private static GSYVideoManager2 sInstance;

    private MediaPlayer mediaPlayer;

    private Surface mSurface;

    private boolean mNeedMute = false;

    private StandardGSYVideoPlayer2 mListener;

    /**
     * Created lazily; synchronized so concurrent first calls get one instance.
     */
    public static synchronized GSYVideoManager2 instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager2();
        }
        return sInstance;
    }

    /**
     * Stops whatever is playing and puts the playing view back to its idle state.
     */
    public static void releaseAllVideos() {
        GSYVideoManager2 manager = instance();
        // The listener is read first because releaseMediaPlayer clears it.
        StandardGSYVideoPlayer2 listener = manager.mListener;
        manager.releaseMediaPlayer();
        if (listener != null) {
            listener.onVideoReset();
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        applyVolume();
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Listeners are cleared before release so no late callback reaches this manager.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mListener = null;
    }

    /**
     * Starts preparing url in a new player; playback starts once it is prepared.
     */
    void prepare(String url, StandardGSYVideoPlayer2 listener) {
        releaseMediaPlayer();
        mListener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        // Applied to each new player, so a mute set earlier still holds.
        applyVolume();
        if (mSurface != null) {
            mediaPlayer.setSurface(mSurface);
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failing data source is reported through the same path as playback errors.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void setSurface(Surface surface) {
        // Kept so a player made later gets it; null detaches the current player.
        mSurface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = mNeedMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mListener != null) {
            mListener.onVideoError(what, extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mListener != null) {
            mListener.onVideoRenderingStart();
        }
        // Returning false: the info event is only observed.
        return false;
    }
}
