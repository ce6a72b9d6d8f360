/*
 * Wraps StandardGSYVideoPlayer2 as a stripped-down player. Each constructor hides the parent's
 * controls, back button and fullscreen button. loadThumble then fetches a cover image with Glide
 * into the thumbnail view, with rounded corners and optional cache bypass.
 */
package com.norvetia.muma.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norvetia.muma.view.widget.glide.GlideRoundManager;
import com.norvetia.muma.view.widget.videomanager.StandardGSYVideoPlayer2;

public class MumaVideoPlayer extends StandardGSYVideoPlayer2 {

    public MumaVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        hiddenParentUI();
    }

    public MumaVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        hiddenParentUI();
    }

    public MumaVideoPlayer(Context context) {
        super(context);
        hiddenParentUI();
    }

    /**
     * Runs after the super constructor, so the parent widgets it hides already exist.
     */
    private void hiddenParentUI() {
        hideAllWidget();
        mBackButton.setVisibility(View.GONE);
        mFullscreenButton.setVisibility(View.GONE);
    }

    public void loadThumble(String url, Boolean noCache) {
        // Creates a thumbnail view only if the parent has none, and reuses an existing one
        // otherwise.
        if (mThumbImageView == null) {
            mThumbImageView = new ImageView(getContext());
        }
        setThumbImageView(mThumbImageView);
        // With noCache true, both the disk cache and the memory cache are skipped, and the same
        // flag goes to the rounding transform.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(getDiskCacheStrategy(noCache))
                .skipMemoryCache(noCache)
                .transform(GlideRoundManager.INSTANCE.getGlideRoundTransform(getContext(), 10, noCache, 16));
        Glide.with(getContext())
                .load(url)
                .apply(options)
                .into((ImageView) mThumbImageView);
    }

    private DiskCacheStrategy getDiskCacheStrategy(final Boolean skipCache) {
        if (skipCache) {
            return DiskCacheStrategy.NONE;
        } else {
            return DiskCacheStrategy.ALL;
        }
    }

}
