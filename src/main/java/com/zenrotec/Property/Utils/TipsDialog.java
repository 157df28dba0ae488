/*
 * Shows a modal dialog, themed with dialog_fullscreen, with a title, a message and one right-hand
 * button from the dialog_tips layout. The constructors only store the texts and an optional
 * confirm listener. onCreate runs when the dialog is first shown; it inflates the layout and
 * copies those stored values into the views. A click on the button dismisses the dialog and then
 * reports the click through OnAlertDialogListener.
 */
package com.zenrotec.Property.Utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrotec.Property.R;

public class TipsDialog extends Dialog {

    private final String mTitle;
    private final String mMessage;
    private final String negativeButtonText;
    private String positiveButtonText;

    private TextView dialog_alert_title;
    private TextView dialog_alert_message;
    private Button dialog_button_comfirm;

    private OnAlertDialogListener mComfirmClickListener;

    private Button dialog_button_cancel;
    private OnAlertDialogListener mCancleClickListener;

    /**
     * Leaves positiveButtonText and the listener null, so the button is labelled with
     * negativeButtonText and a click only dismisses the dialog.
     */
    public TipsDialog(Context context, String mTitle, String mMessage, String negativeButtonText) {
        super(context, R.style.dialog_fullscreen);
        this.mTitle = mTitle;
        this.mMessage = mMessage;
        this.negativeButtonText = negativeButtonText;
    }

    /**
     * Keeps both button texts, but negativeButtonText is shown only when positiveButtonText is
     * null; the listener may also be null.
     */
    public TipsDialog(Context context, String mTitle, String mMessage, String positiveButtonText, String negativeButtonText, OnAlertDialogListener mComfirmClickListener) {
        super(context, R.style.dialog_fullscreen);
        this.mTitle = mTitle;
        this.mMessage = mMessage;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.mComfirmClickListener = mComfirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);

        dialog_alert_title = (TextView) this.findViewById(R.id.tv_dialog_title);
        dialog_alert_title.setText(mTitle);
        dialog_alert_message = (TextView) this.findViewById(R.id.tv_dialog_content);
        dialog_alert_message.setText(mMessage);

        // The right-hand button shows the positive text when one is given, else negativeButtonText.
        // Clicking it dismisses the dialog, then calls the confirm listener if one is given.
        dialog_button_comfirm = (Button) this.findViewById(R.id.btn_dialog_right);
        dialog_button_comfirm.setText(positiveButtonText != null ? positiveButtonText : negativeButtonText);
        dialog_button_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing comes first, so every click closes the dialog, even when no listener
                // is set, and Confirm runs after the close has been requested.
                TipsDialog.this.dismiss();
                if (mComfirmClickListener != null) {
                    mComfirmClickListener.Confirm();
                }
            }
        });
    }

    /**
     * 设置弹出框点击事件监听
     */
    public interface OnAlertDialogListener {
        /**
         * 弹出框“确定”按钮点击事件
         */
        void Confirm();
    }
}
