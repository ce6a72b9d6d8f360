/*
 * Stand-in for oginotihiro's CropView: shows the image of a Uri under a crop frame of a fixed
 * aspect ratio, centred in the view, with the outside dimmed. The image can be dragged and pinched
 * but always covers the frame. getOutput() cuts out the part of the image under the frame (before
 * the view is laid out: the largest centred part of the given aspect).
 */
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

public class CropView extends View {

    private static final float MAX_ZOOM = 5f;

    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private float minScale = 1f;
    private boolean placed;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dim.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float current = currentScale();
                float f = Math.max(minScale / current, Math.min(minScale * MAX_ZOOM / current, d.getScaleFactor()));
                matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    public Builder of(Uri source) {
        return new Builder(source);
    }

    public class Builder {
        private final Uri source;

        Builder(Uri source) {
            this.source = source;
        }

        public Builder withAspect(int x, int y) {
            aspectX = Math.max(1, x);
            aspectY = Math.max(1, y);
            return this;
        }

        /** Loads the image (scaled down to at most twice the screen size) and shows it. */
        public void initialize(Context context) {
            setBitmap(decode(context, source));
        }
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            if (in != null) in.close();
            int limit = 2 * Math.max(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
            if (limit <= 0) limit = 2048;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > limit) opts.inSampleSize *= 2;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) in.close();
            return b;
        } catch (Exception e) {
            Log.w("CropView", "cannot load " + uri + ": " + e);
            return null;
        }
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        placed = false;
        place();
        invalidate();
    }

    /** The frame: the largest rect of the aspect that fits inside the view with a margin. */
    private void place() {
        int w = getWidth(), h = getHeight();
        if (bitmap == null || w == 0 || h == 0) return;
        float margin = 16f * getResources().getDisplayMetrics().density;
        float aw = w - 2 * margin, ah = h - 2 * margin;
        float fw = aw, fh = aw * aspectY / aspectX;
        if (fh > ah) {
            fh = ah;
            fw = ah * aspectX / aspectY;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        minScale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2,
                frame.centerY() - bitmap.getHeight() * minScale / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placed = false;
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        if (!placed) place();
        canvas.drawBitmap(bitmap, matrix, paint);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dim);
        canvas.drawRect(frame, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void keepFrameCovered() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        if (r.left > frame.left) dx = frame.left - r.left;
        else if (r.right < frame.right) dx = frame.right - r.right;
        if (r.top > frame.top) dy = frame.top - r.top;
        else if (r.bottom < frame.bottom) dy = frame.bottom - r.bottom;
        matrix.postTranslate(dx, dy);
    }

    /** The part of the image under the frame, as a new bitmap (null when no image was loaded). */
    public Bitmap getOutput() {
        Bitmap source = bitmap;
        if (source == null) return null;
        Rect crop;
        if (placed && !frame.isEmpty()) {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF r = new RectF(frame);
            inverse.mapRect(r);
            crop = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        } else {
            int w = source.getWidth(), h = source.getHeight();
            int cw = w, ch = (int) ((long) w * aspectY / aspectX);
            if (ch > h) {
                ch = h;
                cw = (int) ((long) h * aspectX / aspectY);
            }
            crop = new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
        }
        if (!crop.intersect(0, 0, source.getWidth(), source.getHeight()) || crop.isEmpty()) return null;
        Bitmap out = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        // the caller recycles the output, so it must never be the shown bitmap itself
        return out == source ? source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false) : out;
    }
}
