package com.norvetia.muma.view.widget.videomanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Video player view on the shared android.media.MediaPlayer of GSYVideoManager2, drawn into a
 * TextureView, with a thumbnail shown until the video draws. It draws no controls: its one user,
 * MumaVideoPlayer, hides the back and full screen buttons as soon as it is made.
 * Use: setUp(url, cache, title), then startPlayLogic().
 */
public class StandardGSYVideoPlayer2 extends FrameLayout implements TextureView.SurfaceTextureListener {

    protected TextureView mTextureView;

    protected FrameLayout mThumbImageViewLayout;

    protected View mThumbImageView;

    /** Not shown: there for subclasses that hide them. */
    protected ImageView mBackButton;

    protected ImageView mFullscreenButton;

    protected String mUrl;

    private Surface mSurface;

    /** The player that last started on the shared media player. */
    private static WeakReference<StandardGSYVideoPlayer2> sPlayingPlayer;

    private boolean isPlayingPlayer() {
        return sPlayingPlayer != null && sPlayingPlayer.get() == this;
    }

    public StandardGSYVideoPlayer2(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StandardGSYVideoPlayer2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);

        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBackButton = new ImageView(context);
        mFullscreenButton = new ImageView(context);
    }

    /**
     * The thumbnail and video are all this player shows: no other control to hide.
     */
    protected void hideAllWidget() {
    }

    public void setThumbImageView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        mThumbImageViewLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    /** The url is played as it is (a caching proxy url already caches); the title is not shown. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        return url != null;
    }

    /**
     * Prepares and plays the url given to setUp; the thumbnail stays until the first frame.
     */
    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        GSYVideoManager2 manager = GSYVideoManager2.instance();
        sPlayingPlayer = new WeakReference<>(this);
        if (mSurface != null) {
            manager.setSurface(mSurface);
        }
        manager.prepare(mUrl, this);
    }

    void onVideoRenderingStart() {
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
    }

    void onVideoError(int what, int extra) {
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    void onVideoReset() {
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (isPlayingPlayer()) {
            GSYVideoManager2.instance().setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (isPlayingPlayer()) {
            GSYVideoManager2.instance().setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
