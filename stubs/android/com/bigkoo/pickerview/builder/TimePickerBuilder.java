// Stand-in for Android-PickerView's com.bigkoo.pickerview.builder.TimePickerBuilder (not served by
// Maven Central): collects what TimePickerView needs. Styling and placement setters (colours,
// sizes, labels, gravity, cyclic wheels, decor view, dialog mode) are accepted and not used, since
// the stand-in shows Android's own date and time dialogs.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private boolean[] mType = {true, true, true, false, false, false};
    private Calendar mDate;
    private Calendar mStartDate;
    private Calendar mEndDate;
    private String mTitle;
    private String mSubmitText;
    private String mCancelText;
    private boolean mOutSideCancelable = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** Which of year, month, day, hours, minutes, seconds are picked. */
    public TimePickerBuilder setType(boolean[] type) {
        mType = type;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mDate = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        mTitle = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        mSubmitText = text;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        mOutSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setGravity(int gravity) {
        return this;
    }

    /**
     * Ignored here. In Android-PickerView a cyclic picker's wheels wrap around from their last
     * value back to their first.
     */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mType, mDate, mStartDate, mEndDate, mTitle,
                mSubmitText, mCancelText, mOutSideCancelable);
    }
}
