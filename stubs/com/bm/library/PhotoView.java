/*
 * Stand-in for bm's PhotoView: an ImageView that, once enable() is called, zooms with a pinch
 * or a double tap (1x to 3x around the touch point) and pans while zoomed. Taps still reach the
 * click listener.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private boolean enabled;
    private float scale = 1f;
    private final Matrix zoom = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Turns on the zoom and pan gestures. */
    public void enable() {
        if (enabled) return;
        enabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) zoomBy(1f / scale, e.getX(), e.getY());
                else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return super.onTouchEvent(event);
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // called by the ImageView constructor too, before this class's fields are set
        if (zoom != null) resetZoom();
    }

    private void resetZoom() {
        scale = 1f;
        zoom.reset();
        if (getScaleType() == ScaleType.MATRIX && restoreType != null) setScaleType(restoreType);
    }

    private void zoomBy(float factor, float px, float py) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        if (scale == 1f) zoom.reset();
        else zoom.postScale(factor, factor, px, py);
        apply();
    }

    /** The drawable's on-screen matrix is the layout's own (from the scale type) followed by the zoom. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        Matrix base = new Matrix(super.getImageMatrix());
        if (getScaleType() != ScaleType.MATRIX) {
            baseMatrix.set(base);
            setScaleType(ScaleType.MATRIX);
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoom);
        // keep the image over the view while zoomed
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        float dx = 0, dy = 0;
        if (r.width() >= getWidth()) {
            if (r.left > 0) dx = -r.left;
            else if (r.right < getWidth()) dx = getWidth() - r.right;
        }
        if (r.height() >= getHeight()) {
            if (r.top > 0) dy = -r.top;
            else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        }
        zoom.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
        if (scale == 1f) setScaleType(restoreType != null ? restoreType : ScaleType.FIT_CENTER);
    }

    private final Matrix baseMatrix = new Matrix();
    // no initializer: the ImageView constructor may already have set it from the layout
    private ScaleType restoreType;

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) restoreType = scaleType;
        super.setScaleType(scaleType);
    }
}
