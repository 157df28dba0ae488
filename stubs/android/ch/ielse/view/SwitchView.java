// Stand-in for ch.ielse's SwitchView (not served by Maven Central): an on/off switch drawn as a
// track and a knob. A tap asks the listener (toggleToOn or toggleToOff), which decides by calling
// toggleSwitch; with no listener a tap toggles the switch itself.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOpened;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) toggleSwitch(!mOpened);
                else if (mOpened) mListener.toggleToOff(SwitchView.this);
                else mListener.toggleToOn(SwitchView.this);
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public void toggleSwitch(boolean opened) {
        mOpened = opened;
        invalidate();
    }

    public boolean isOpened() {
        return mOpened;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mOpened ? Color.parseColor("#FF4BD763") : Color.parseColor("#FFE3E3E3"));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOpened ? w - r : r, r, r * 0.85f, mPaint);
    }
}
