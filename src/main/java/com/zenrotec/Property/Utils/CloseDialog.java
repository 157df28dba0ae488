/*
 * Builds and shows an AlertDialog at once in the constructor and routes its button and cancel
 * events to a Dialogcallback.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * 确认框：构造时即弹出，显示给定的提示语和“取消”“确定”两个按钮。点“确定”回调 dialogdo，
 * 点“取消”或返回键关掉时回调 dialogDismiss；回调由 setDialogCallback 设置。
 */
public class CloseDialog {

    private final AlertDialog mDialog;
    /**
     * Read only when an event fires, so a callback set right after construction still receives
     * every event; with none set, events are ignored.
     */
    private Dialogcallback mCallback;

    public CloseDialog(Context context, String message) {
        mDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button clicks dismiss rather than cancel, so the cancel listener below
                        // does not also fire and dialogDismiss is called once.
                        dialog.dismiss();
                        if (mCallback != null) {
                            mCallback.dialogDismiss();
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mCallback != null) {
                            mCallback.dialogdo();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached by the back key or other cancel paths, never by the two buttons.
                        if (mCallback != null) {
                            mCallback.dialogDismiss();
                        }
                    }
                })
                .create();
        // Shown inside the constructor, so the dialog is already visible before setDialogCallback
        // can be called.
        mDialog.show();
    }

    public void setDialogCallback(Dialogcallback callback) {
        this.mCallback = callback;
    }

    /** 确认框的结果 */
    public interface Dialogcallback {
        /** 点了“确定” */
        void dialogdo();

        /** 点了“取消”或按返回键关掉 */
        void dialogDismiss();
    }
}
