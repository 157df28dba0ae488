/*
 * Draws a two-slice pie chart whose split is set by startAngle. That method turns a fraction into
 * degrees and invalidates the view, and onDraw then paints the first slice in one color and the
 * rest of the circle in another.
 */
package com.zenrotec.Property.Activity.ReportCenter.fee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zenrotec.Property.R;

public class CirCleView extends View {
    private Paint mPaint;
    private Rect mRect;
    private float mFirstAngle = 0.f;
    private float mSecondAngle = 0.f;
    private RectF mRectF;

    public CirCleView(Context context) {
        super(context);
        initPaint();
    }

    public CirCleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both angles start at 0, so nothing is drawn until startAngle runs; after that call their
        // sum is always 360.
        if ((mFirstAngle + mSecondAngle) == 0) {
            return;
        }
        Log.e("bpbpbp", "222mFirstAngle==" + mFirstAngle);
        Log.e("bpbpbp", "222mSecondAngle==" + mSecondAngle);
        mPaint.setColor(getResources().getColor(R.color.status_7));
        // The arcs sit in a square of side getHeight() at the top-left corner. Because useCenter
        // is true, each arc is drawn as a filled wedge that starts at 3 o'clock and runs
        // clockwise.
        canvas.drawArc(0, 0, getHeight(), getHeight(), 0, mFirstAngle, true, mPaint);
        mPaint.setColor(getResources().getColor(R.color.status_8));
        canvas.drawArc(0, 0, getHeight(), getHeight(), mFirstAngle, 360 - mFirstAngle, true, mPaint);
    }

    /**
     * @param angle 开始的角度 值代表百分比
     */
    public void startAngle(float angle) {
        Log.e("bpbpbp", "angle==" + angle);
        Log.e("bpbpbp", "angle==" + (1.0f - angle));
        // For example, an angle of 0.25 gives mFirstAngle 90 and mSecondAngle 270.
        mFirstAngle = angle * 360;
        mSecondAngle = 360 - mFirstAngle;
        Log.e("bpbpbp", "mFirstAngle==" + mFirstAngle);
        Log.e("bpbpbp", "mSecondAngle==" + mSecondAngle);
        invalidate();
    }
}
