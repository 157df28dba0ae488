/*
 * Shows a date/time picker from the bigkoo pickerview library on top of an Activity's content view
 * and passes the confirmed Date to one listener kept in a static field. Callers register that
 * listener with setOnTimeSelect and then call showTimePickView. The listener is read when the user
 * confirms, not when the picker is built, so the latest registration receives every pick.
 */
package com.zenrotec.Property.Utils.AndroidPickView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class PickViewUtils {
    public static void setOnTimeSelect(ITimeSelect listener) {
        mListener = listener;
    }

    /**
     * Shared by all pickers in the process; registering again replaces the previous listener.
     */
    private static ITimeSelect mListener;

    public interface  ITimeSelect {
        void onTimeSelect(Date date, View v);
    }


    /**
     * type picks which wheels appear, in the library's order; choices are limited to startCalendar
     * through endCalendar. The picker is built on each call, with that call's Activity.
     */
    public static void showTimePickView(Activity context,String title, boolean[] type, Calendar curentCalendar, Calendar startCalendar, Calendar endCalendar) {

        // The picker is embedded in the content view rather than shown as a dialog, and outside
        // taps are ignored, so only the cancel or submit button closes it.
        new TimePickerBuilder(context
                , new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                // With no listener registered, the confirmed date is dropped.
                if (mListener != null) {

                    mListener.onTimeSelect(date, v);
                }
            }
        }).setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText(title)
                .setTitleColor(Color.parseColor("#FF262626"))
                .setSubmitColor(Color.parseColor("#FF1FB79F"))
                .setCancelColor(Color.parseColor("#FF1FB79F"))
                .setTitleBgColor(Color.parseColor("#FFF0F0F0"))
                .setBgColor(Color.parseColor("#FFF0F0F0"))
                .setDate(curentCalendar)
                .setRangDate(startCalendar, endCalendar)
                .isDialog(false)
                .setGravity(Gravity.CENTER)
                .isCyclic(false)
                .setType(type)
                .setDecorView((ViewGroup) context.getWindow().getDecorView().findViewById(android.R.id.content))
                .setOutSideCancelable(false).build().show();

    }






}
