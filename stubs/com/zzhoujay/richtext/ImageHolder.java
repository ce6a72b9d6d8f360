/*
 * Stand-in for zzhoujay RichText's ImageHolder: only its ScaleType, how an image of the rich text
 * is sized into its box (see RichTextConfig).
 */
package com.zzhoujay.richtext;

public class ImageHolder {

    public enum ScaleType {
        /** Whole image inside the box, aspect kept. */
        fit_center,
        /** Stretched to the box (by aspect when the box has no height). */
        fit_xy,
        /** Image at its own size, only shrunk when wider than the box. */
        none
    }

    private ImageHolder() {
    }
}
