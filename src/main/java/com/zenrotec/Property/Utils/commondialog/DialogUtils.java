/*
 * Shows one app-wide dialog at a time: a spinning loading box, a confirm/cancel prompt, or a
 * message with a single close button. All three share the static builder and dialog; each returns
 * early while a dialog is showing, creates the dialog if none exists, shows it, then resizes the
 * window and swaps in its own inflated layout. dismiss() tears everything down, and the dismiss
 * listener attached at creation runs it too when the dialog closes by other means, so the next
 * call starts from a fresh builder bound to its own activity.
 */
package com.zenrotec.Property.Utils.commondialog;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.Utility;

public class DialogUtils {

    /**
     * Shared by every show method; null means nothing has been built since the last dismiss().
     */
    private static AlertDialog mDialog = null;
    private static AlertDialog.Builder mBuilder;
    /**
     * Rotation of the loading spinner, kept so dismiss() can stop it.
     */
    private static ObjectAnimator animator;

    public static void showLoading(AppCompatActivity pActivity, String text) {
        // A second request while any dialog is up is dropped, not queued.
        if (isShowing()){
            return;
        }
        // The builder keeps the activity from the first call until dismiss() clears it, which
        // happens whenever the dialog closes.
        if (mBuilder == null){
            mBuilder = new AlertDialog.Builder(pActivity);
        }
        View v = LayoutInflater.from(pActivity).inflate(R.layout.dialog_loading_anim, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_message);
        tv.setText(text);
        if (mDialog == null){
            mDialog = mBuilder.create();
            clearOnDismiss(mDialog);
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        if (mDialog.getWindow() == null){
            return;
        }
        // A plain ColorDrawable replaces the default framed background; the window is then fixed
        // at 240 by 240 pixels.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.height = 240;
        lp.width = 240;
        mDialog.getWindow().setAttributes(lp);
        // Content is set after show() so it replaces the layout AlertDialog installs when first
        // shown.
        startAnimation(v);
        mDialog.getWindow().setContentView(v);

    }


    /**
     * 二次确认对话框
     */
    public static void secondConfirm(AppCompatActivity pActivity, String message,IDialogListener listener){
        secondConfirm(pActivity, message,false,listener);
    }


    /**
     * 二次确认对话框
     */
    public static void secondConfirm(AppCompatActivity pActivity, String message, boolean isOnlyMessage,IDialogListener iDialogListener){
        if (DialogUtils.isShowing()){
            return;
        }
        if (DialogUtils.mBuilder == null){
            DialogUtils.mBuilder = new AlertDialog.Builder(pActivity);
        }
        View v = LayoutInflater.from(pActivity).inflate(R.layout.dialog_second_confirm, null);
        TextView tvMessage = (TextView) v.findViewById(R.id.tv_content_message);
        tvMessage.setText(message);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
        View vLine = v.findViewById(R.id.view);
        // With isOnlyMessage the button row and its divider are hidden, so the dialog can only be
        // closed by the back key or, as set below, a touch outside.
        if (isOnlyMessage){
            ll.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }else{
            ll.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
        }
        // The listener, which may be null, is called before the dialog is dismissed.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iDialogListener != null){
                    iDialogListener.cancel();
                }
                DialogUtils.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iDialogListener != null){
                    iDialogListener.confirm();
                }
                DialogUtils.dismiss();
            }
        });
        if (DialogUtils.mDialog == null){
            DialogUtils.mDialog = DialogUtils.mBuilder.create();
            clearOnDismiss(DialogUtils.mDialog);
        }
        if (isOnlyMessage){
            DialogUtils.mDialog.setCanceledOnTouchOutside(true);
        }else{
            DialogUtils.mDialog.setCanceledOnTouchOutside(false);
        }

        DialogUtils.mDialog.show();
        if (DialogUtils.mDialog.getWindow() == null){
            return;
        }
        DialogUtils.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = DialogUtils.mDialog.getWindow().getAttributes();
        // Width is the screen width from Utility less 120, so 1080 gives 960.
        lp.width = Utility.getScreenWidthforPX(pActivity) - 120;
        DialogUtils.mDialog.getWindow().setAttributes(lp);
        DialogUtils.mDialog.getWindow().setContentView(v);
    }

    /**
     * 仅仅显示一个信息，没有交互动作
     */
    public static void showMessageWithoutOperate(AppCompatActivity pActivity, String message){
        if (DialogUtils.isShowing()){
            return;
        }
        if (DialogUtils.mBuilder == null){
            DialogUtils.mBuilder = new AlertDialog.Builder(pActivity);
        }
        View v = LayoutInflater.from(pActivity).inflate(R.layout.dialog_second_confirm, null);
        TextView tvMessage = (TextView) v.findViewById(R.id.tv_content_message);
        tvMessage.setText(message);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
        // Only the cancel button stays, acting as a close button with no callback.
        tvConfirm.setVisibility(View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismiss();
            }
        });
        if (DialogUtils.mDialog == null){
            DialogUtils.mDialog = DialogUtils.mBuilder.create();
            clearOnDismiss(DialogUtils.mDialog);
        }
        DialogUtils.mDialog.setCanceledOnTouchOutside(false);
        DialogUtils.mDialog.show();
        if (DialogUtils.mDialog.getWindow() == null){
            return;
        }
        DialogUtils.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = DialogUtils.mDialog.getWindow().getAttributes();
        // Narrower than the confirm dialog: screen width less 180, so 1080 gives 900.
        lp.width = Utility.getScreenWidthforPX(pActivity) - 180;
        DialogUtils.mDialog.getWindow().setAttributes(lp);
        DialogUtils.mDialog.getWindow().setContentView(v);
    }

    private static void startAnimation(View pView) {
        ImageView iv = (ImageView) pView.findViewById(R.id.iv);
        // Turns the image one full circle every 1500 ms, easing in and out, and restarts from 0
        // for as long as it runs.
        animator = ObjectAnimator.ofFloat(iv, "Rotation", 0f, 360f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(1500);
        animator.start();
    }


    private static void clearOnDismiss(AlertDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops a closed dialog that has already been replaced from
                // clearing the newer one.
                if (mDialog == d){
                    dismiss();
                }
            }
        });
    }

    /**
     * True only when a dialog exists and is currently on screen.
     */
    private static boolean isShowing() {
        if (mDialog != null && mDialog.isShowing()){
            return true;
        }
        return false;
    }

    /**
     * Clears both the dialog and the builder, so the next call builds them again from its own
     * activity. Closing by the back key or an outside touch also runs this through the dismiss listener.
     */
    public static void dismiss() {

        // Only a showing dialog is dismissed; the animator is then ended and all three static
        // fields cleared in any case.
        if (isShowing()){
            mDialog.dismiss();
        }
        if (animator != null && animator.isRunning()){
            animator.end();
        }
        animator = null;
        if (mBuilder != null){
            mBuilder = null;
        }
        if (mDialog != null){
            mDialog = null;
        }
    }

    /**
     * Callbacks for the two buttons of secondConfirm; each runs before the dialog closes.
     */
    public interface IDialogListener{
        void confirm();
        void cancel();
    }
}
