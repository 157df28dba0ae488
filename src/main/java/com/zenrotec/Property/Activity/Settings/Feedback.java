/*
 * Lets a user type feedback and send it to the server after a confirmation dialog. initView binds
 * the views and creates the settings service, and initEvent wires the clicks plus a text watcher
 * that keeps submit enabled only while the box holds text. Submit opens secondConfirm's dialog,
 * whose confirm button builds a FeedBack entity and hands it to mServices together with
 * handlerFeedback. The result later arrives on that handler as a Message, which either closes the
 * screen or shows an error tip.
 */
package com.zenrotec.Property.Activity.Settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeedBack;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Settings_Services;
import com.zenrotec.httputils.AsyncHttpClient;

public class Feedback extends DefaultBaseActivity
{
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private EditText mEtContent;
    private Button mBtnCommit;

    /**
     * Created on the first confirm and then kept, so later dialogs reuse the same builder.
     */
    private AlertDialog.Builder mBuilder;

    /**
     * Built once from mBuilder and reused; each call to secondConfirm swaps in a newly inflated
     * content view.
     */
    private AlertDialog mDialog;

//    注册成员接口
    private Settings_Services mServices;

    /**
     * Must run before initEvent, since the listeners there attach to the views found here;
     * mServices is created here so it exists before any submit.
     */
    @Override
    public void initView() {
        this.setContentView(R.layout.module_activity_feedback_submit_suggestions);
//        注册成员接口
        mServices = new Settings_Services(this);
        mTvTitle = (TextView)findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.feedback));
        mIBtnBack = (ImageButton)findViewById(R.id.header_back);
        mEtContent = (EditText)findViewById(R.id.et_feedback_content);
        mBtnCommit = (Button)findViewById(R.id.btn_feedback_submit);
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);
        // Runs after every edit; an empty box disables submit, so clearing the text after a
        // successful send also disables it.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mBtnCommit.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.header_back:
                this.finish();
                break;
            // Submit does not send directly; it only opens the confirmation dialog.
            case R.id.btn_feedback_submit:
                secondConfirm();
                break;
        }
    }

//    提交前再次确认
    private void secondConfirm(){
        if(mBuilder == null){
            mBuilder = new AlertDialog.Builder(this);
        }

        // The layout is inflated anew on every call, and both listeners read the mDialog field
        // when clicked, so they dismiss whichever dialog is currently shown.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_second_confirm,null);
      TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
      TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
      tv_cancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            mDialog.dismiss();
         }
      });
      tv_confirm.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // iSInternetState is inherited from the base activity; when it is false, no request is
            // made and only the network error tip appears.
            if (iSInternetState) {
                try {
                    //获取包管理器
                    PackageManager pm = getPackageManager();
                    //获取包信息
                    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                    //获取版本号
                    // content, appVersion, appSystem, appSystemVersion, appType, userId, userName
                    FeedBack _feedBack = new FeedBack(mEtContent.getText().toString().trim(), packageInfo.versionName, "android",
                            android.os.Build.MODEL + " - Android " + android.os.Build.VERSION.RELEASE,
                            "物业App", mSid, mSname + "[" + mTel + "]");
                    // Sends asynchronously with the phone number and token; the outcome arrives
                    // later on handlerFeedback, not here.
                    mServices.FeedBack(mTel, mToken, _feedBack,handlerFeedback);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the lookup of this app's own package fails, the stack trace is printed
                    // and nothing is sent, yet the dialog is still dismissed below.
                    e.printStackTrace();
                }
            }else{
                showTip(getString(R.string.network_error));
            }
            // Dismisses in every branch, so the dialog closes before the server answers.
            mDialog.dismiss();
         }
      });

        if(mDialog == null)
            mDialog = mBuilder.create();
        // Tapping outside will not close it; only the two text buttons do.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Without a window the dialog stays shown with the builder's default content and no
        // sizing.
        if(mDialog.getWindow() == null)
            return;
        // A default ColorDrawable is transparent, so only the custom layout's own background
        // shows.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // Width is the screen width in pixels less 80; for example, 1080 becomes 1000, leaving 40
        // pixels on each side.
        layoutParams.width = Utility.getScreenWidthforPX(this) - 80;
        mDialog.getWindow().setAttributes(layoutParams);
        // Set after show(), once the AlertDialog has installed its own content, so the inflated
        // layout replaces it.
        mDialog.getWindow().setContentView(view);
    }

    /**
     * Receives the result posted by mServices.FeedBack; msg.what tells success from failure.
     */
    Handler handlerFeedback = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // Clearing the text also fires the watcher and disables submit, then finish
                    // closes the screen.
                    mEtContent.setText("");
                    showTip(getString(R.string.feedback_tip_success));
                    finish();
                    break;
                // Both a request with no response and a server-reported failure show the same
                // network error tip.
                case AsyncHttpClient.REQUEST_FAILURE:
                    //请求服务无响应
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
