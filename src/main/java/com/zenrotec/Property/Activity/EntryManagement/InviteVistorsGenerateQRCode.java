/*
 * Shows a visitor pass from the intent extras set by the invite screen: a card background chosen
 * by Status, a QR code encoding the ID, and text lines for time, names, phones and place. The
 * share button captures the visible window below the status bar and the title bar, saves it as a
 * PNG under the app's pictures directory, and hands the bitmap to BottomDialog. newFilePath holds
 * the last saved path and is read through getPath.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BottomDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.libzxing.encoding.EncodingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InviteVistorsGenerateQRCode extends DefaultBaseActivity {
    private ImageButton mIBtnBack, mIBtnShare;
    /**
     * Static, so it is shared by all instances and stays after the activity closes; it is null
     * until shoot has run once.
     */
    static String newFilePath;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_invite_visitor_generate_qrcode);
        Intent intent = getIntent();
        String id = intent.getStringExtra("ID");
        String status = intent.getStringExtra("Status");
        String inviterName = intent.getStringExtra("InviterName");
        String time = intent.getStringExtra("Time");
        String inviterTel = intent.getStringExtra("InviterTel");
        String visiterName = intent.getStringExtra("VisiterName");
        String visiterTel = intent.getStringExtra("VisiterTel");
        String visiterPlace = intent.getStringExtra("VisiterPlace");
        ((TextView) findViewById(R.id.header_title)).setText("访客证");
        mIBtnBack = findViewById(R.id.header_back);
        mIBtnShare = findViewById(R.id.header_edit);
        mIBtnShare.setVisibility(View.VISIBLE);
        LinearLayout linBack = findViewById(R.id.ll_background);
        ImageView ivQRCode = findViewById(R.id.iv_generate_qrcode_inviter_qrcode);
        TextView tvVisiterName = findViewById(R.id.tv_generate_qrcode_inviter_name);
        TextView tvTime = findViewById(R.id.tv_generate_qrcode_visitor_time);
        TextView tvInviterTel = findViewById(R.id.tv_generate_qrcode_inviter_tel);
        TextView tvInviterName = findViewById(R.id.tv_generate_qrcode_visitor_name);
        TextView tvVisiterTel = findViewById(R.id.tv_generate_qrcode_visitor_tel);
        TextView tvVisiterPlace = findViewById(R.id.tv_generate_qrcode_visitor_place);
        int chooseone;
        // Status text maps to a card background: "0" uses back1, "1" and "2" use back2, "3" uses
        // back3, and any other value keeps the layout's own background.
        switch (status) {
            case "0":
                chooseone = 0;
                break;
            case "1":
                chooseone = 1;
                break;
            case "2":
                chooseone = 2;
                break;
            case "3":
                chooseone = 3;
                break;
            default:
                chooseone = -1;
                break;
        }
        switch (chooseone) {
            case 0:
                linBack.setBackgroundResource(R.mipmap.visitor_card_back1);
                break;
            case 1:
            case 2:
                linBack.setBackgroundResource(R.mipmap.visitor_card_back2);
                break;
            case 3:
                linBack.setBackgroundResource(R.mipmap.visitor_card_back3);
                break;
            default:
                break;

        }
        // The QR code holds only the invitation id, drawn at 650 by 650 pixels.
        Bitmap bitmap = EncodingUtils.generateBitmap(id, 650, 650);
        ivQRCode.setImageBitmap(bitmap);
        tvTime.setText("到访时间:" + time);
        tvVisiterName.setText(visiterName);
        tvInviterTel.setText("手机号码:" + visiterTel);
        tvInviterName.setText("邀人姓名:" + inviterName);
        tvVisiterTel.setText("邀人电话:" + inviterTel);
        tvVisiterPlace.setText("到访地点:" + visiterPlace);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIBtnShare.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_edit:
                // The screen is captured and saved first, then the same bitmap is passed to the
                // share dialog.
                Bitmap bitmap = shoot();
                BottomDialog dialog = new BottomDialog(InviteVistorsGenerateQRCode.this, "出入证", bitmap);
                dialog.uploadImageUI(InviteVistorsGenerateQRCode.this);
                break;

        }
    }

    /**
     * 获取当前屏幕的Bitmap
     *
     * @return 返回图片结果
     */
    private Bitmap takeScreenShot() {
        // The decor view's drawing cache gives a bitmap of the whole window.
        View view = this.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is the status bar height; adding the 56dp header converted
        // to pixels gives the crop start, e.g. 60 plus 168 starts the crop at y 228 with a height
        // of screen height minus 228.
        int statusBarHeight = frame.top;
        int width = Utility.getScreenWidthforPX(this);
        int height = Utility.getScreenHeightforPX(this);
        int decorHeight = Utility.dip2px(this, 56f);
        bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + decorHeight, width, height - statusBarHeight - decorHeight);
        // The cache is released only after the cropped bitmap has been made from it.
        view.destroyDrawingCache();
        return bitmap;
    }


    /**
     * 保存图片
     *
     * @param bitmap   传入需要的图片
     * @param filePath 保存的路径
     */
    private void savePic(Bitmap bitmap, String filePath) {
        FileOutputStream fos;
        try {
            // Missing parent folders are created so the stream can open inside the ScreenShoots
            // folder.
            File parent = new File(filePath).getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(new File(filePath));
            // PNG is lossless, so Android ignores the quality value of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    public String getPath() {
        return newFilePath;
    }

    /**
     * 截屏
     */
    public Bitmap shoot() {
        // A millisecond timestamp name gives each capture its own file in the app's external
        // pictures directory.
        String fileName = System.currentTimeMillis() + ".png";
        String externalStoragePath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getPath();
        newFilePath = externalStoragePath + File.separator + "ScreenShoots" + File.separator + fileName;
        Bitmap bitmap = takeScreenShot();
        savePic(bitmap, newFilePath);
        return bitmap;
    }

}
