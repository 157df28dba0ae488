/*
 * Draws the ImageView's normal content through a circular clip path that is rebuilt from the
 * current size and padding on every draw.
 */
package com.zenrotec.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is drawn clipped to the largest circle centred in its content area.
 */
public class CircularImageView extends ImageView {

    /**
     * Kept and reset on each draw, so no Path is allocated per frame.
     */
    private final Path mClip = new Path();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding as large as the view leaves no content area, and nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        mClip.reset();
        // Example: a 200 x 100 view with no padding gives centre (100, 50) and radius 50.
        mClip.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // The saved count restores the canvas afterwards, so the clip does not reach later drawing
        // on it.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
