/*
 * Shows a two-button prompt from base_dialog_alert, sized to four fifths of the screen width. The
 * constructors only store the texts and listeners, and onCreate applies them to the views. Both
 * buttons share one onClick, which dismisses the dialog and then picks a listener by the clicked
 * button's id.
 */
package com.zenrotec.Property.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrotec.Property.R;

/**
 * 提示对话框：标题、内容，左边按钮（如“取消”）和右边按钮（如“确定”）。
 * 点右边按钮调用确定监听，点左边按钮调用取消监听（可无），两者都会关闭对话框。
 */
public class AletDialog extends Dialog implements View.OnClickListener {

    private final String mTitle;
    private final String mMessage;
    private final String mLeftText;
    private final String mRightText;
    private final OnAlertDialogListener mConfirmListener;
    private final OnAlertDialogListener mCancelListener;

    /**
     * Without a cancel listener, the left button only dismisses the dialog.
     */
    public AletDialog(Context context, String title, String message, String leftText, String rightText,
                      OnAlertDialogListener confirmListener) {
        this(context, title, message, leftText, rightText, confirmListener, null);
    }

    public AletDialog(Context context, String title, String message, String leftText, String rightText,
                      OnAlertDialogListener confirmListener, OnAlertDialogListener cancelListener) {
        super(context);
        mTitle = title;
        mMessage = message;
        mLeftText = leftText;
        mRightText = rightText;
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog_alert);
        Window window = getWindow();
        if (window != null) {
            // Multiplying before dividing keeps integer precision, for example a 1080 px wide
            // screen gives 1080 * 4 / 5 = 864 px.
            window.setLayout(Utility.getScreenWidthforPX(getContext()) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ((TextView) findViewById(R.id.base_alert_title)).setText(mTitle);
        ((TextView) findViewById(R.id.base_alert_message)).setText(mMessage);
        Button left = (Button) findViewById(R.id.base_alert_left);
        left.setText(mLeftText);
        left.setOnClickListener(this);
        Button right = (Button) findViewById(R.id.base_alert_right);
        right.setText(mRightText);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is always closed before either listener runs. Any view other than the right
        // button counts as the left button.
        dismiss();
        if (v.getId() == R.id.base_alert_right) {
            if (mConfirmListener != null) {
                mConfirmListener.Confirm();
            }
        } else if (mCancelListener != null) {
            // The cancel listener is called through the same Confirm method as the confirm
            // listener.
            mCancelListener.Confirm();
        }
    }

    /**
     * 按钮点击监听
     */
    public interface OnAlertDialogListener {
        void Confirm();
    }
}
