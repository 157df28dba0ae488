// Stand-in for Android-PickerView's com.bigkoo.pickerview.view.TimePickerView (not served by
// Maven Central): show() opens Android's DatePickerDialog when year, month or day is picked, then
// a TimePickerDialog when hours or minutes are picked, and passes the chosen Date to the listener.
// Fields that are not picked keep the value of the date set on the builder (now if none).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mDate;
    private final Calendar mStartDate;
    private final Calendar mEndDate;
    private final String mTitle;
    private final String mSubmitText;
    private final String mCancelText;
    private final boolean mOutSideCancelable;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar startDate, Calendar endDate, String title, String submitText,
                          String cancelText, boolean outSideCancelable) {
        mContext = context;
        mListener = listener;
        mType = type;
        mDate = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        mStartDate = startDate;
        mEndDate = endDate;
        mTitle = title;
        mSubmitText = submitText;
        mCancelText = cancelText;
        mOutSideCancelable = outSideCancelable;
    }

    public void show() {
        // Only flags 0 to 4 are read; flag 5, the seconds column in Android-PickerView, is ignored
        // here, so the seconds keep the starting date's value.
        if (mType[0] || mType[1] || mType[2]) {
            DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    mDate.set(year, month, dayOfMonth);
                    if (mType[3] || mType[4]) showTime();
                    else returnData();
                }
            }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
            if (mStartDate != null) dialog.getDatePicker().setMinDate(mStartDate.getTimeInMillis());
            if (mEndDate != null) dialog.getDatePicker().setMaxDate(mEndDate.getTimeInMillis());
            show(dialog, dialog);
        } else {
            showTime();
        }
    }

    private void showTime() {
        TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDate.set(Calendar.MINUTE, minute);
                returnData();
            }
        }, mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE), true);
        show(dialog, dialog);
    }

    /** buttons is the dialog itself: its own click handling reports or cancels the pick. */
    private void show(AlertDialog alert, DialogInterface.OnClickListener buttons) {
        if (mTitle != null) alert.setTitle(mTitle);
        if (mSubmitText != null) alert.setButton(DialogInterface.BUTTON_POSITIVE, mSubmitText, buttons);
        if (mCancelText != null) alert.setButton(DialogInterface.BUTTON_NEGATIVE, mCancelText, buttons);
        alert.setCanceledOnTouchOutside(mOutSideCancelable);
        alert.show();
    }

    private void returnData() {
        // The second argument is always null here, while Android-PickerView passes the view that
        // was clicked to confirm.
        if (mListener != null) mListener.onTimeSelect(mDate.getTime(), null);
    }
}
