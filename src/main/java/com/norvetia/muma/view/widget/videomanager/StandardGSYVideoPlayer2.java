package com.norvetia.muma.view.widget.videomanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Video player view on the shared android.media.MediaPlayer of GSYVideoManager2, drawn into a
 * TextureView: a thumbnail shown until the video draws, a play/pause button, a title with a back
 * button on top and a full screen (landscape) button at the bottom.
 * Use: setUp(url, cache, title), then startPlayLogic().
 */
public class StandardGSYVideoPlayer2 extends FrameLayout implements TextureView.SurfaceTextureListener {

    protected TextureView mTextureView;

    protected FrameLayout mThumbImageViewLayout;

    protected View mThumbImageView;

    protected ImageView mStartButton;

    protected ImageView mBackButton;

    protected ImageView mFullscreenButton;

    protected TextView mTitleTextView;

    protected String mUrl;

    protected String mTitle;

    /**
     * Kept from setUp; the url given is played as it is (a caching proxy url already caches).
     */
    protected boolean mCache;

    protected boolean mIfCurrentIsFullscreen;

    private Surface mSurface;

    public StandardGSYVideoPlayer2(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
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

        int size = dp(48);
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStartIcon();
            }
        });
        addView(mStartButton, new LayoutParams(size, size, Gravity.CENTER));

        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(mBackButton, new LayoutParams(size, size, Gravity.TOP | Gravity.START));

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.TOP | Gravity.START);
        titleParams.leftMargin = size;
        addView(mTitleTextView, titleParams);

        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        addView(mFullscreenButton, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Hides the controls (play button and title); the thumbnail and video stay.
     */
    protected void hideAllWidget() {
        mStartButton.setVisibility(View.GONE);
        mTitleTextView.setVisibility(View.GONE);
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

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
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
        if (mSurface != null) {
            manager.setSurface(mSurface);
        }
        manager.prepare(mUrl, this);
    }

    private void clickStartIcon() {
        GSYVideoManager2 manager = GSYVideoManager2.instance();
        if (manager.getMediaPlayer() == null) {
            startPlayLogic();
        } else if (manager.getMediaPlayer().isPlaying()) {
            manager.getMediaPlayer().pause();
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            manager.getMediaPlayer().start();
            mStartButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void toggleFullscreen() {
        if (getContext() instanceof Activity) {
            mIfCurrentIsFullscreen = !mIfCurrentIsFullscreen;
            ((Activity) getContext()).setRequestedOrientation(mIfCurrentIsFullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    void onVideoPrepared() {
        mStartButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    void onVideoRenderingStart() {
        mThumbImageViewLayout.setVisibility(View.INVISIBLE);
    }

    void onVideoCompletion() {
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
    }

    void onVideoError(int what, int extra) {
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    void onVideoReset() {
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        GSYVideoManager2.instance().setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        GSYVideoManager2.instance().setSurface(null);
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
