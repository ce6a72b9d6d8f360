/*
 * Stand-in for zzhoujay RichText's OnImageClickListener: a tap on an image of the rich text,
 * with every image URL of the text in order and the index of the tapped one.
 */
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
