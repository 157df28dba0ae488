/*
 * Shows the detail of one inspection exception, named by the "ExceptionID" intent extra, and lets
 * the inspector mark it handled. initView binds every view and then asks CleaningServices for the
 * detail, whose reply arrives on handler_getExceptionDetails. That handler fills the text fields
 * and picks which sections and the action row are visible from the record's Type and Status. It
 * also adds one square thumbnail per image id. initEvent wires three views to onClick, which
 * closes the screen, toggles the collapsible task section, or sends the handle request whose reply
 * goes to handler_handleException.
 */
package com.zenrotec.Property.Activity.Cleaning;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.SpaceImageDetailActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.CleanerAndInspectorExceptionDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.CleaningServices;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InspectorExceptionListDetailsActivity extends DefaultBaseActivity {
    private ImageButton mIbtnback;
    private TextView mTvtitle;
    /**
     * Holds the detail record from the latest successful reply and nothing else, because it is
     * cleared before each add; index 0 is therefore always that record.
     */
    private List<CleanerAndInspectorExceptionDetail> mDatas;
    private CleaningServices mServices;
    private ImageView mIv1;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;
    private TextView mTv5;
    private TextView mTv6;
    private TextView mTv7;
    private TextView mTv8;
    private TextView mTv22;
    private TextView mTv33;
    private TextView mTv44;
    private TextView mTv55;
    private TextView mTv66;
    private TextView mTv77;
    private TextView mTv88;
    private TextView mTv10;
    private LinearLayout mll1;
    private LinearLayout mll2;
    private LinearLayout mll3;
    private LinearLayout mll4;
    private LinearLayout mll5;
    private RelativeLayout mRl;
    private TextView mTv11;
    /**
     * Read once from the launching intent in initView and sent with both the detail request and
     * the handle request; getStringExtra gives null if the extra is absent.
     */
    private String mExceptionID;
    /**
     * Tracks whether the collapsible section mll3 is shown; it starts false, so the first tap on
     * mll4 opens it.
     */
    private boolean mIsOpening=false;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inspector_exception_details);
        mExceptionID =getIntent().getStringExtra("ExceptionID");
        mDatas=new ArrayList<CleanerAndInspectorExceptionDetail>();
        mServices=new CleaningServices(this);
        mIbtnback=(ImageButton)  findViewById(R.id.header_back);
        mIbtnback.setVisibility(View.VISIBLE);
       mTvtitle=(TextView)  findViewById(R.id.header_title);
        mTvtitle.setText("详情");
        mIv1=(ImageView) findViewById(R.id.iv_inspector_exception_details_taskDetails);
        mTv1=(TextView) findViewById(R.id.tv_inspector_exception_details_Status);
        mTv2=(TextView) findViewById(R.id.tv_inspector_exception_details_CleanerName);
        mTv3=(TextView) findViewById(R.id.tv_inspector_exception_details_commitCompleteTime);
        mTv4=(TextView) findViewById(R.id.tv_inspector_exception_details_content);
        mTv5=(TextView) findViewById(R.id.tv_inspector_exception_details_inspectorName);
        mTv6=(TextView) findViewById(R.id.tv_inspector_exception_details_exceptionTime);
        mTv7=(TextView) findViewById(R.id.tv_inspector_exception_details_inspectorName2);
        mTv8=(TextView) findViewById(R.id.tv_inspector_exception_details_completeTime);
        mTv10=(TextView) findViewById(R.id.tv_inspector_exception_details_inspector);
        mll1=(LinearLayout) findViewById(R.id.ll_inspector_exception_details_completeProcess);
        mll2=(LinearLayout) findViewById(R.id.ll_inspector_exception_details_imagelist);
        mll3=(LinearLayout) findViewById(R.id.ll_inspector_exception_details_taskDetails);
        mll4=(LinearLayout) findViewById(R.id.ll_inspector_exception_details_taskDetails2);
        mll5=(LinearLayout) findViewById(R.id.ll_inspector_exception_details_waibao);
        mRl=(RelativeLayout) findViewById(R.id.rl_inspector_exception_details_addException);
        mTv11=(TextView) findViewById(R.id.tv_checking_details_cleanerName);
        mTv22=(TextView) findViewById(R.id.tv_checking_details_completeTime);
        mTv33=(TextView) findViewById(R.id.tv_checking_details_signTime);
        mTv44=(TextView) findViewById(R.id.tv_checking_details_taskName);
        mTv55=(TextView) findViewById(R.id.tv_checking_details_taskLocation);
        mTv66=(TextView) findViewById(R.id.tv_checking_details_taskTime);
        mTv77=(TextView) findViewById(R.id.tv_checking_details_operateInstruction);
        mTv88=(TextView) findViewById(R.id.tv_checking_details_standard);
        // The request goes out only after every view is bound, because the reply handler writes
        // straight into these fields. It sends the current user's Tel, the application label and
        // the exception id.
        mServices.getTaskCheckedInfoDetailsById(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mExceptionID, handler_getExceptionDetails);
    }

    @Override
    public void initEvent() {
        // The activity itself listens for all three views and onClick tells them apart by view id,
        // so a new clickable view needs both a registration here and a branch there.
        mRl.setOnClickListener(this);
        mll4.setOnClickListener(this);
        mIbtnback.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The base class sees every click before the id-specific branches below run.
        super.onClick(v);
        if (v.getId() == R.id.header_back){
            finish();
        }else if (v.getId()==R.id.ll_inspector_exception_details_taskDetails2){
            // Each tap flips mIsOpening and swaps mIv1 between the two mipmaps, so the icon stays
            // in step with whether mll3 is visible.
            if (!mIsOpening){
                mll3.setVisibility(View.VISIBLE);
                mIv1.setImageResource(R.mipmap.cleaning_exception_details2);
                mIsOpening=true;
            }else {
                mll3.setVisibility(View.GONE);
                mIv1.setImageResource(R.mipmap.cleaning_exception_details);
                mIsOpening=false;
            }
        }else if (v.getId()==R.id.rl_inspector_exception_details_addException){
            // Sends the handle request with the current user's Id. The row stays visible until a
            // success reply hides it, so after a data failure the user can tap again to retry.
            mServices.setOperTaskCheckMesg(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),mExceptionID,UserInformation.getUserInfo().Id,handler_handleException);
        }
    }

    /**
     * Receives the outcome of the handle request. msg.what selects success, data failure or
     * request failure; any other code matches no case and only reaches the base handler.
     */
    private Handler handler_handleException=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求到数据
                    showTip("异常处理完毕",1000);
                    // On success the action row is hidden and the activity finishes, returning to
                    // the screen below it.
                    mRl.setVisibility(View.GONE);
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip("异常处理失败，请稍后重试",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // A request failure is only logged; no tip is shown and the row stays.
                    Log.i("devlog333","--------5--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the detail reply. Only DATA_SUCCESS with a non-null obj updates the screen, and obj
     * must then be a CleanerAndInspectorExceptionDetail for the cast to succeed.
     */
    private Handler handler_getExceptionDetails=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://请求到数据
                    if (msg.obj!=null){
                        mDatas.clear();
                        mDatas.add((CleanerAndInspectorExceptionDetail) msg.obj);
                        CleanerAndInspectorExceptionDetail ce=mDatas.get(0);
                        // Type selects the layout. Type 1 hides mll5 and shows the action row mRl
                        // only while Status is 0. Type 0 shows mll5 and always hides mRl. Any
                        // other Type leaves every view as laid out.
                        if (ce.Type==1){//可以处理
                            mll5.setVisibility(View.GONE);
                            // Status 0 hides mll1, mTv10 and mTv11. Status 1 shows them and fills
                            // the status text, cleaner name and operation date. Any other Status
                            // changes none of these views.
                            if (ce.Status == 0) {// 是否存在执行人员信息,不存在
                                mll1.setVisibility(View.GONE);
                                mTv10.setVisibility(View.GONE);
                                mTv11.setVisibility(View.GONE);
                                mRl.setVisibility(View.VISIBLE);
                            } else if (ce.Status == 1) { // 已处理
                                mll1.setVisibility(View.VISIBLE);
                                mTv10.setVisibility(View.VISIBLE);
                                mTv11.setVisibility(View.VISIBLE);
                                mTv1.setText("已处理");
                                mTv2.setText(ce.CleanerName);
                                mTv3.setText(ce.CleanerOperDate);
                                mRl.setVisibility(View.GONE);
                            }
                            // These fields are filled whatever the Status; mTv5 and mTv7 both
                            // receive StaffName.
                            mTv4.setText(ce.Content);//描述
                            mTv5.setText(ce.StaffName);//巡检人
                            mTv6.setText(ce.CheckInfoDate);//巡检时间
                            mTv7.setText(ce.StaffName);
                            // Only the Created value of the first CheckInfo entry is shown.
                            mTv8.setText(ce.CheckInfo.get(0).Created);//巡检完成时间
                            mTv44.setText(ce.Title);//任务名称
                            mTv55.setText(ce.Place);//地点
                            // WorkDate and WorkTime are joined with a single space.
                            mTv66.setText(ce.WorkDate+" "+ce.WorkTime);//任务时间
                            mTv77.setText(ce.Memo);//任务说明
                            mTv88.setText(ce.Standard);//标准
                            // Thumbnails are appended to mll2, one per image id in list order; an
                            // empty Image list hides mll2 instead.
                            if (ce.Image.size()>0){
                                mll2.setVisibility(View.VISIBLE);
                                for (final String imageid:ce.Image){
                                    final ImageView imageview=new ImageView(InspectorExceptionListDetailsActivity.this);
                                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageview.setPadding(1,2,1,2);
                                    // The view is added before its layout params are read. addView
                                    // gives it default LinearLayout.LayoutParams, which the cast
                                    // below relies on; before attachment getLayoutParams returns
                                    // null.
                                    mll2.addView(imageview);
                                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageview.getLayoutParams();
                                    linearParams.setMargins(0,8,0,8);
                                    // The width is a quarter of the screen width in dip minus 16,
                                    // converted to pixels by Utility.dip2px; a 360 dip wide screen
                                    // gives 360/4-16 = 74 dip. The height copies the width so each
                                    // thumbnail is square, and CENTER_CROP fills it.
                                    linearParams.width=Utility.dip2px(InspectorExceptionListDetailsActivity.this, Utility.getScreenWidthforDIP(InspectorExceptionListDetailsActivity.this)/4-16);
                                    linearParams.height=linearParams.width;
                                    imageview.setLayoutParams(linearParams);
                                    // The service turns the id into a URL, and ImageLoader loads
                                    // it asynchronously with the app-wide image options.
                                    ImageLoader.getInstance().displayImage(mServices.GetImageUrl(imageid),imageview,GSApplication.getInstance().imageOptions);
                                    // The listener captures this thumbnail and its id, which is
                                    // sent under the key "position". The location and size are
                                    // read at tap time, after layout, so they describe the
                                    // thumbnail's final on-screen bounds.
                                    imageview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent=new Intent(InspectorExceptionListDetailsActivity.this, SpaceImageDetailActivity.class);
                                            intent.putExtra("position",imageid);
                                            int[] location = new int[2];
                                            imageview.getLocationOnScreen(location);
                                            intent.putExtra("locationX", location[0]);
                                            intent.putExtra("locationY", location[1]);
                                            intent.putExtra("width", imageview.getWidth());
                                            intent.putExtra("height", imageview.getHeight());
                                            startActivity(intent);
                                            // Passing 0, 0 suppresses the default activity
                                            // transition animation.
                                            overridePendingTransition(0, 0);                                }
                                    });
                                }
                            }else {
                                mll2.setVisibility(View.GONE);
                            }
                        }else if (ce.Type==0){//无需处理，需要外报
                            mll5.setVisibility(View.VISIBLE);
                            mRl.setVisibility(View.GONE);
                            if (ce.Status == 0) {// 是否存在执行人员信息,不存在
                                mll1.setVisibility(View.GONE);
                                mTv10.setVisibility(View.GONE);
                                mTv11.setVisibility(View.GONE);
                            } else if (ce.Status == 1) { // 已处理
                                mll1.setVisibility(View.VISIBLE);
                                mTv10.setVisibility(View.VISIBLE);
                                mTv11.setVisibility(View.VISIBLE);
                                mTv1.setText("已处理");
                                mTv2.setText(ce.CleanerName);
                                mTv3.setText(ce.CleanerOperDate);
                                // Unlike the Type 1 branch, this branch also puts the cleaner name
                                // into mTv11.
                                mTv11.setText(ce.CleanerName);
                            }
                            mTv4.setText(ce.Content);//描述
                            mTv5.setText(ce.StaffName);//巡检人
                            mTv6.setText(ce.CheckInfoDate);//巡检时间
                            mTv7.setText(ce.StaffName);
                            mTv8.setText(ce.CheckInfo.get(0).Created);//巡检完成时间
                            // When present, Sign index 1 is the cleaning completion time and
                            // index 0 the sign-in time.
                            if (ce.Sign.size() > 1) {
                                mTv22.setText(ce.Sign.get(1).Created);//清洁完成时间
                            }
                            // Each index is read only when Sign is long enough; a missing entry
                            // leaves that field unchanged.
                            if (ce.Sign.size() > 0) {
                                mTv33.setText(ce.Sign.get(0).Created);//任务签收时间
                            }
                            mTv44.setText(ce.Title);//任务名称
                            mTv55.setText(ce.Place);//地点
                            mTv66.setText(ce.WorkDate+" "+ce.WorkTime);//任务时间
                            mTv77.setText(ce.Memo);//任务说明
                            mTv88.setText(ce.Standard);//标准
                            // This thumbnail building repeats the Type 1 branch, so a change to
                            // one copy needs the same change in the other.
                            if (ce.Image.size()>0){
                                mll2.setVisibility(View.VISIBLE);
                                for (final String imageid:ce.Image){
                                    final ImageView imageview=new ImageView(InspectorExceptionListDetailsActivity.this);
                                    imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageview.setPadding(1,2,1,2);
                                    mll2.addView(imageview);
                                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageview.getLayoutParams();
                                    linearParams.setMargins(0,8,0,8);
                                    linearParams.width=Utility.dip2px(InspectorExceptionListDetailsActivity.this, Utility.getScreenWidthforDIP(InspectorExceptionListDetailsActivity.this)/4-16);
                                    linearParams.height=linearParams.width;
                                    imageview.setLayoutParams(linearParams);
                                    ImageLoader.getInstance().displayImage(mServices.GetImageUrl(imageid),imageview,GSApplication.getInstance().imageOptions);
                                    imageview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent=new Intent(InspectorExceptionListDetailsActivity.this, SpaceImageDetailActivity.class);
                                            intent.putExtra("position",imageid);
                                            int[] location = new int[2];
                                            imageview.getLocationOnScreen(location);
                                            intent.putExtra("locationX", location[0]);
                                            intent.putExtra("locationY", location[1]);
                                            intent.putExtra("width", imageview.getWidth());
                                            intent.putExtra("height", imageview.getHeight());
                                            startActivity(intent);
                                            overridePendingTransition(0, 0);
                                        }
                                    });
                                }
                            }else {
                                mll2.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // Failures are only logged, and the fields keep their layout defaults.
                    Log.i("devlog333","--------4--------");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("devlog333","--------5--------");
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
