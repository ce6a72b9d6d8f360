/*
 * Stand-in for loopeer's ShadowView: a FrameLayout that holds a card; the shadow is the
 * platform elevation shadow.
 */
package com.loopeer.shadow;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= 21 && getElevation() == 0f) {
            setElevation(4f * getResources().getDisplayMetrics().density);
        }
    }
}
