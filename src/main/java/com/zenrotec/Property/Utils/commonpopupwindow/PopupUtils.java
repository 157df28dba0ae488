/*
 * Shows a bottom-anchored popup with camera, gallery and cancel choices, and reports the user's
 * pick through a listener. All state is static and shared. setOnPictureListener stores the
 * IPicture callback that the camera and gallery buttons call. bottomSelectPic builds and shows the
 * one PopupWindow kept in mPopup. While the popup is open, the host activity's window is dimmed to
 * half opacity, and the dismiss listener restores it.
 */
package com.zenrotec.Property.Utils.commonpopupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.Utility;

/**
 * 弹框Utils
 */
public class PopupUtils {

    /**
     * 拍照,选择图片监听
     */
    private static IPicture mListener;
    /**
     * The popup currently or last shown. It is kept across calls so that a second bottomSelectPic
     * call can find an open popup and close it.
     */
    private static PopupWindow mPopup;



    /**
     * 设置图片监听
     */
    public static void setOnPictureListener(IPicture listener) {
        // Call this before the user taps camera or gallery, because those handlers call this
        // listener directly. A later call replaces the listener for every popup shown afterwards.
        mListener = listener;
    }


    /**
     * 图库,相机弹窗
     *
     */
    public static void bottomSelectPic(Activity context, View view) {
        // Works as a toggle: calling again while the popup is open closes it instead of stacking a
        // second one.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_pic, null);
        //相机
        TextView tv_pic = (TextView) contentView.findViewById(R.id.tv_pic);
        //图库
        TextView tv_select_pic = (TextView) contentView.findViewById(R.id.tv_select_pic);
        //取消
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        //点击事件
        tv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the choice first, then dismisses, and the dismiss also restores the
                // dimmed background.
                mListener.takePhoto();
                mPopup.dismiss();
            }
        });
        //点击图库
        tv_select_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.selectPic();
                mPopup.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
        //popupwindow初始化
        mPopup = new PopupWindow(context);
        mPopup.setContentView(contentView);
        // The width is the screen width in pixels minus 20, so 1080 px becomes 1060 px; the height
        // follows the content.
        mPopup.setWidth(Utility.getScreenWidthforPX(context) - 20);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(true);
        mPopup.setTouchable(true);
        mPopup.setAnimationStyle(R.style.PopupWindow1);
        ColorDrawable dw = new ColorDrawable();
        mPopup.setBackgroundDrawable(dw);
        //背景变半透明
        resetBackground(context, 0.5f);
        //dismiss背景恢复
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity whether the popup was closed by a button or by the toggle
                // call.
                resetBackground(context, 1f);
            }
        });
        //在底部显示
        mPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置背景透明度
     */
    private static void resetBackground(Activity context, float alpha) {
        // Changes the alpha of the whole activity window, not just one view: 0.5 dims it and 1
        // returns it to opaque.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 拍照,选择图片
     */
    public interface IPicture {
        /**
         * Called when the camera option is tapped, before the popup closes.
         */
        void takePhoto();

        /**
         * Called when the gallery option is tapped, before the popup closes.
         */
        void selectPic();
    }
}
