/*
 * Shows a bottom dialog with share and cancel actions and, on share, builds an ACTION_SEND intent
 * wrapped in a system chooser. The constructor used decides the payload: a bitmap gives an image
 * share that is first saved through MediaStore, otherwise title, description and url are joined
 * into plain text.
 */
package com.zenrotec.Property.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;

/**
 * 底部弹出的分享框：“分享”交给系统的分享面板，“取消”关掉。分享的内容是一条链接（标题、
 * 可选的描述和网址），或是一张图片（如出入证截图）。
 */
public class BottomDialog {

    private final Context mContext;
    private String mUrl;
    private final String mTitle;
    private String mDescription;
    /**
     * When non-null, share sends this image and ignores the url and description.
     */
    private Bitmap mBitmap;

    /** 分享链接：网址和标题 */
    public BottomDialog(Context context, String url, String title) {
        this.mContext = context;
        this.mUrl = url;
        this.mTitle = title;
    }

    /** 分享链接：网址、标题、配图地址和描述。系统分享面板只带文字，配图地址用不上。 */
    public BottomDialog(Context context, String url, String title, String imageUrl, String description) {
        this(context, url, title);
        this.mDescription = description;
    }

    /** 分享图片：标题和图片 */
    public BottomDialog(Context context, String title, Bitmap bitmap) {
        this.mContext = context;
        this.mTitle = title;
        this.mBitmap = bitmap;
    }

    /** 在 activity 底部弹出分享框 */
    public void uploadImageUI(Activity activity) {
        // The dialog is built on the given activity, while the share intent is later started from
        // mContext.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottom_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent background removes the default window frame so only the layout's own
            // shape shows; with bottom gravity and full width the dialog sits along the bottom
            // edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView share = (TextView) dialog.findViewById(R.id.tv_bottom_dialog_share);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_bottom_dialog_cancel);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before sharing so the dialog does not stay open behind the chooser.
                dialog.dismiss();
                share();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (mBitmap != null) {
            // The share needs a URI, so the bitmap is written to the media store first;
            // insertImage returns the new item's URI as a string, or null when the write fails.
            String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap, mTitle, null);
            if (path == null) {
                Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        } else {
            intent.setType("text/plain");
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(mTitle)) {
                text.append(mTitle).append('\n');
            }
            if (!TextUtils.isEmpty(mDescription)) {
                text.append(mDescription).append('\n');
            }
            // Example: title "Notice", no description and url "u" give the text "Notice\nu"; with
            // nothing set the text is empty.
            text.append(mUrl == null ? "" : mUrl);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
