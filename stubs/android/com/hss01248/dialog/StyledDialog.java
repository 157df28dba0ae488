// Stand-in for hss01248 DialogUtil's com.hss01248.dialog.StyledDialog (not served by Maven
// Central): the loading dialog, over Android's ProgressDialog.
package com.hss01248.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.hss01248.dialog.config.ConfigBean;

public class StyledDialog {
    public static ConfigBean buildLoading(Context context, CharSequence msg, boolean cancelable, boolean outsideTouchable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideTouchable);
        return new ConfigBean(dialog);
    }
}
