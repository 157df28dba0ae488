// Stand-in for the CompressHelper library (not served): shrinks a picture file into a Bitmap no
// larger than 720x960 (the library's default), keeping its proportions. The file is decoded with the
// largest power-of-two inSampleSize that keeps it at least that size, then scaled down to fit.
// Returns null when the file is no picture.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static volatile CompressHelper sDefault;

    private CompressHelper() {
    }

    /**
     * context is ignored; the library uses it to place compressed files in the app's cache
     * directory.
     */
    public static CompressHelper getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new CompressHelper();
        }
        return sDefault;
    }

    public Bitmap compressToBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / width, (float) MAX_HEIGHT / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        int sample = 1;
        while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        if (decoded.getWidth() <= targetWidth && decoded.getHeight() <= targetHeight) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
