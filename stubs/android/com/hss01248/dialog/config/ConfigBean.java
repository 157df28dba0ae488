// Stand-in for hss01248 DialogUtil's com.hss01248.dialog.config.ConfigBean (not served by Maven
// Central): a built dialog, shown by show().
package com.hss01248.dialog.config;

import android.app.Dialog;

public class ConfigBean {
    private final Dialog mDialog;

    public ConfigBean(Dialog dialog) {
        mDialog = dialog;
    }

    /** Shows the dialog and returns it. */
    public Dialog show() {
        mDialog.show();
        return mDialog;
    }
}
