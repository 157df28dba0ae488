/*
 * Draws red, anti-aliased, 16dp watermark text onto a mutable copy of a bitmap. It draws either
 * one line near the top-left corner or two stacked lines near the bottom-left. The public entry
 * points build the paint and the pixel positions through dp2px, then hand them to
 * drawTextToBitmap, which copies the bitmap and draws the text.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class WaterMarkUtils {

    private static final String TAG = "WaterMarkUtils";

    /**
     * 左上角绘制文字
     */
    public static Bitmap drawTextToLeftTop(Context context, Bitmap bitmap, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2.0f);
        paint.setTextSize(dp2px(context, 16f));
        Rect bounds = new Rect();
        // Measures the text so its baseline lands bounds.height() below the 5dp margin, which puts
        // the top of the glyphs about 5dp from the edge. The empty secondText means only one line
        // is drawn.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return drawTextToBitmap(bitmap, text, "", paint, dp2px(context, 5f),
                dp2px(context, 5f) + bounds.height(), 0);
    }

    /**
     * 左下角绘制两行文字
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, String secondText) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.RED);
        paint.setTextSize(dp2px(context, 16f));

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The first line's baseline sits 5dp above the bottom and the second 26dp above it. At
        // density 2 on a 1000px-high image that is y 990 and y 948, so secondText appears above
        // text.
        return drawTextToBitmap(bitmap, text, secondText, paint, dp2px(context, 5f),
                bitmap.getHeight() - dp2px(context, 5f), bitmap.getHeight() - dp2px(context, 5f + 5f) - dp2px(context, 16f));
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
                                                int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }

        int width = src.getWidth();
        int height = src.getHeight();
        //创建一个bitmap
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        //将该图片作为画布
        Canvas canvas = new Canvas(newb);
        //在画布 0，0坐标上开始绘制原始图片
        canvas.drawBitmap(src, 0, 0, null);
        //在画布上绘制水印图片
        canvas.drawBitmap(watermark, paddingLeft, paddingTop, null);
        // 保存
        canvas.save();
        // 恢复
        canvas.restore();

        return newb;
    }

    /**
     * 绘制文字到图片上
     *
     * @param bitmap 原图
     * @param text   文字
     * @return 加了水印的图片
     */
    private static Bitmap drawTextToBitmap(Bitmap bitmap, String text, String secondText, Paint
            paint, int paddingLeft, int paddingTop, int secondTextHeight) {

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // Canvas needs a mutable bitmap, so drawing goes onto a copy and the caller's bitmap stays
        // unchanged; a null config falls back to ARGB_8888.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        Log.e(TAG, "drawTextToBitmap: " + text);
        Log.e(TAG, "drawTextToBitmap: " + secondText);
        canvas.drawText(text, paddingLeft, paddingTop, paint);

        // Only an exactly empty secondText skips the second line.
        if (!"".equals(secondText)) {
            canvas.drawText(secondText, paddingLeft, secondTextHeight, paint);
        }
        return bitmap;
    }
}
