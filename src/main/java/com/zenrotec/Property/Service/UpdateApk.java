/*
 * Checks the server for a newer app version and downloads it when the user agrees. checkUpdate
 * sends the request, and handlerVersion compares the reply's version code with the built one and
 * opens a dialog. The dialog's download button passes the URL to download, which queues it with
 * DownloadManager and records the download id in the caller's database. The database is supplied
 * by the caller and is never opened or closed here.
 */
package com.zenrotec.Property.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrotec.Property.BuildConfig;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.UpdateInformation;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;

/**
 * 版本更新：asks the server for the latest version (Account_Services.getVersion) and, when its
 * code is above BuildConfig.VERSION_CODE, offers the download in a dialog. The download goes
 * through DownloadManager, and its id is kept as the only row of the UpdateApkDownloadId table.
 */
public class UpdateApk {

    /**
     * Used as the context for the version request, the dialog, the string resources and the
     * DownloadManager lookup.
     */
    private final Activity mActivity;
    private final GSApplication mApplication;
    private final SQLiteDatabase mDatabase;

    public UpdateApk(Activity activity, GSApplication application, SQLiteDatabase database) {
        mActivity = activity;
        mApplication = application;
        mDatabase = database;
    }

    /**
     * 检查更新：the reply comes back to handlerVersion.
     */
    public void checkUpdate() {
        new Account_Services(mActivity).getVersion(UserInformation.getUserInfo().Tel,
                mApplication.getLabel(), handlerVersion);
    }

    private final Handler handlerVersion = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a success with a body can offer an update; failures stay silent.
            if (msg.what == BaseServices.DATA_SUCCESS && msg.obj != null) {
                UpdateInformation information = (UpdateInformation) msg.obj;
                // For example, a server code of 12 against a built code of 11 opens the dialog,
                // while 11 or lower does nothing. The dialog is skipped when the activity is
                // already finishing, because it could not be shown there.
                if (information.getVersionCode() > BuildConfig.VERSION_CODE
                        && !mActivity.isFinishing()) {
                    showUpdateDialog(information.getDownloadUrl());
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The negative button has no listener, so it only dismisses the dialog.
     */
    private void showUpdateDialog(final String url) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.update_apk_title)
                .setMessage(R.string.update_apk_message)
                .setPositiveButton(R.string.update_apk_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void download(String url) {
        // An empty or null URL stops here, before any request, database write or toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(mActivity.getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // Each download goes to the same file name in the app's external Downloads directory.
        request.setDestinationInExternalFilesDir(mActivity, Environment.DIRECTORY_DOWNLOADS, "Property.apk");
        DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once while the system service downloads in the background, and
        // nothing here watches for completion.
        long downloadId = manager.enqueue(request);

        // The table keeps only the latest download's id.
        mDatabase.delete(ZenroTecDBhelp.TABLE_NAME_UPDATE_APK_DOWNLOAD_ID, null, null);
        ContentValues values = new ContentValues();
        values.put("DownloadID", downloadId);
        // insert returns -1 rather than throwing on failure, and since the delete has already run,
        // the table is then left empty.
        mDatabase.insert(ZenroTecDBhelp.TABLE_NAME_UPDATE_APK_DOWNLOAD_ID, null, values);

        Toast.makeText(mActivity, R.string.update_apk_downloading, Toast.LENGTH_SHORT).show();
    }
}
