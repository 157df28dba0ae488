/*
 * Encodes text into a QR bit matrix with ZXing and paints each module as one black or white ARGB
 * pixel of a new Bitmap.
 */
package com.zenrotec.libzxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps, drawn with ZXing core's QRCodeWriter.
 */
public class EncodingUtils {

    /**
     * A black-on-white QR code of content (UTF-8), width x height pixels, with a one-module quiet
     * zone. Returns null when content is empty or cannot be encoded.
     */
    public static Bitmap generateBitmap(String content, int width, int height) {
        // Null or empty content returns null without calling the encoder.
        if (content == null || content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin counts QR modules, not pixels.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // QRCodeWriter returns a matrix at least the size asked for and larger when the code
            // needs more pixels, so the bitmap takes the matrix's own size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major order: with w = 200, the module at x = 3, y = 2 goes to index 2 *
                    // 200 + 3 = 403.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Encoding failures are logged and reported as null.
            e.printStackTrace();
            return null;
        }
    }
}
