/*
 * Stand-in for zzhoujay RichText's RichTextConfig builder. into(TextView) renders the source:
 * HTML through Html.fromHtml (markdown is shown as plain text: no parser here). Each <img> gets a
 * drawable that Glide fills; the image is then sized into its box (size(w, h): a width of
 * Integer.MAX_VALUE or <= 0 means the TextView's width, a height <= 0 or Integer.MAX_VALUE means by
 * aspect) by the scale type, enlarged to the box only when autoFix is on, and the text is laid
 * out again. With clickable(true) a tap on an image calls the OnImageClickListener.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zzhoujay.richtext.callback.OnImageClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RichTextConfig {

    /** The latest render of each TextView: an image load for an older one must not touch it. */
    private static final Map<TextView, Object> currentRender = new WeakHashMap<>();
    private static final List<SimpleTarget<Bitmap>> pending = new ArrayList<>();
    private static Context glideContext;

    static void clearPending() {
        if (glideContext != null) {
            for (SimpleTarget<Bitmap> target : new ArrayList<>(pending)) {
                Glide.with(glideContext).clear(target);
            }
        }
        pending.clear();
        currentRender.clear();
    }

    private RichTextConfig() {
    }

    public static class RichTextConfigBuild {
        private final String source;
        private RichType type = RichType.html;
        private boolean autoFix = true;
        private ImageHolder.ScaleType scaleType = ImageHolder.ScaleType.none;
        private int width = Integer.MAX_VALUE;
        private int height = Integer.MIN_VALUE;
        private boolean clickable;
        private OnImageClickListener imageClickListener;

        RichTextConfigBuild(String source) {
            this.source = source == null ? "" : source;
        }

        public RichTextConfigBuild type(RichType type) {
            this.type = type;
            return this;
        }

        public RichTextConfigBuild autoFix(boolean autoFix) {
            this.autoFix = autoFix;
            return this;
        }

        public RichTextConfigBuild scaleType(ImageHolder.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public RichTextConfigBuild size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public RichTextConfigBuild clickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public RichTextConfigBuild imageClick(OnImageClickListener listener) {
            this.imageClickListener = listener;
            return this;
        }

        public RichText into(final TextView textView) {
            final Object render = new Object();
            currentRender.put(textView, render);
            // Any source that is not HTML, which here means markdown, is set as plain text in this
            // stub; the RichText library itself parses markdown and renders it as styled text.
            if (type != RichType.html) {
                textView.setText(source);
                return new RichText();
            }
            final List<String> urls = new ArrayList<>();
            Html.ImageGetter getter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String src) {
                    urls.add(src);
                    ImageDrawable drawable = new ImageDrawable();
                    load(textView, render, src, drawable);
                    return drawable;
                }
            };
            @SuppressWarnings("deprecation")
            Spanned html = Html.fromHtml(source, getter, null);
            SpannableStringBuilder text = new SpannableStringBuilder(html);
            if (clickable) {
                ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
                for (ImageSpan image : images) {
                    final int position = urls.indexOf(image.getSource());
                    if (position < 0) continue;
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (imageClickListener != null) imageClickListener.imageClicked(new ArrayList<>(urls), position);
                        }
                    }, text.getSpanStart(image), text.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(text);
            return new RichText();
        }

        private void load(final TextView textView, final Object render, String url, final ImageDrawable drawable) {
            if (url == null || url.isEmpty()) return;
            glideContext = RichText.appContext(textView.getContext());
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    pending.remove(this);
                    if (currentRender.get(textView) != render) return;
                    drawable.show(new BitmapDrawable(textView.getResources(), resource), box(textView));
                    textView.setText(textView.getText());
                }
            };
            pending.add(target);
            try {
                Glide.with(glideContext).asBitmap().load(url).into(target);
            } catch (RuntimeException e) {
                pending.remove(target);
                Log.w("RichText", "cannot load " + url + ": " + e);
            }
        }

        /** {box width, box height}; a height of 0 means no limit (by aspect). */
        private int[] box(TextView textView) {
            int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
            if (available <= 0) available = textView.getResources().getDisplayMetrics().widthPixels;
            int w = width > 0 && width != Integer.MAX_VALUE ? Math.min(width, available) : available;
            int h = height > 0 && height != Integer.MAX_VALUE ? height : 0;
            return new int[]{w, h};
        }

        /** Placeholder of an <img>: empty until the image has come, then the image at its size. */
        private class ImageDrawable extends Drawable {
            private Drawable image;

            void show(Drawable image, int[] box) {
                this.image = image;
                int iw = Math.max(1, image.getIntrinsicWidth());
                int ih = Math.max(1, image.getIntrinsicHeight());
                float sx = (float) box[0] / iw;
                float sy = box[1] > 0 ? (float) box[1] / ih : sx;
                int w, h;
                if (scaleType == ImageHolder.ScaleType.fit_xy) {
                    w = box[0];
                    h = Math.round(ih * sy);
                } else {
                    float s = Math.min(sx, sy);
                    if (scaleType == ImageHolder.ScaleType.none || !autoFix) s = Math.min(1f, s);
                    w = Math.round(iw * s);
                    h = Math.round(ih * s);
                }
                image.setBounds(0, 0, w, h);
                setBounds(0, 0, w, h);
            }

            @Override
            public void draw(Canvas canvas) {
                if (image != null) image.draw(canvas);
            }

            @Override
            public void setAlpha(int alpha) {
                if (image != null) image.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                if (image != null) image.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return getBounds().width();
            }

            @Override
            public int getIntrinsicHeight() {
                return getBounds().height();
            }
        }
    }
}
