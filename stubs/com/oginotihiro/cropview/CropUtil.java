/*
 * Stand-in for oginotihiro's CropUtil: writes a cropped bitmap to a Uri. The format follows the
 * file name: .png -> PNG, .webp -> WEBP, anything else -> JPEG.
 */
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;

public class CropUtil {

    /** Returns false (and logs) when the bitmap could not be written. */
    public static boolean saveOutput(Context context, Uri saveUri, Bitmap croppedImage, int quality) {
        if (saveUri == null || croppedImage == null) return false;
        String path = saveUri.getPath() == null ? "" : saveUri.getPath().toLowerCase();
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : path.endsWith(".webp") ? Bitmap.CompressFormat.WEBP
                : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            if ("file".equals(saveUri.getScheme())) {
                File parent = new File(saveUri.getPath()).getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
            }
            out = context.getContentResolver().openOutputStream(saveUri);
            if (out == null) return false;
            return croppedImage.compress(format, quality, out);
        } catch (Exception e) {
            Log.w("CropUtil", "cannot save " + saveUri + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
