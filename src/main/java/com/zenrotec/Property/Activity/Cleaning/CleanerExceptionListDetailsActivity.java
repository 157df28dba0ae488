/*
 * Shows the details of one inspection exception and lets the user mark it handled. initView reads
 * the "ExceptionID" extra, binds the views and requests the detail from CleaningServices, with
 * handler_exception_details as the callback. That handler fills the text fields and shows the
 * commit area only when Status is 0. It also adds one square thumbnail per image id, and each
 * thumbnail opens SpaceImageDetailActivity. Tapping the commit area sends the handled request, and
 * on success Handler_handlingComplete broadcasts the action CleanerExceptionListFragment listens
 * for, so its list reloads before this screen closes.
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

public class CleanerExceptionListDetailsActivity extends DefaultBaseActivity {
    /**
     * Taken from the launching intent's "ExceptionID" extra and sent with both the detail request
     * and the handled request; it is null if the extra is absent.
     */
    private String exceptionId;
    private CleaningServices mServices;
    /**
     * Holds at most the latest detail record, because it is cleared before each add.
     */
    private List<CleanerAndInspectorExceptionDetail> mDatas;
    private TextView mTvContent;//异常内容
    private TextView mTvInspector;//巡检人
    private TextView mTvInspectTime;//巡检时间
    private TextView mTvSignInTime;//签到时间
    private TextView mTvCompleteTime;//完成时间
    private TextView mTvPlace;//地点
    private TextView mTvOperateInstruction;//操作说明
    private TextView mTvStandard;//检查标准
    private LinearLayout mlImagelists;//图片
    private ImageButton mIbtnback;
    private TextView mTvtittle;
    /**
     * The commit area, shown only while the loaded record's Status is 0.
     */
    private RelativeLayout mRl_HandlingComplete;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_clean_cleaner_exception_details);
        Intent intent=getIntent();
        // The key must match the one CleanerExceptionListFragment puts when it starts this
        // activity.
        exceptionId=intent.getStringExtra("ExceptionID");
        Log.i("tracer666","exceptionId==="+exceptionId);
        mDatas=new ArrayList<>();//保存详情数据的集合
        mServices=new CleaningServices(this);
        mIbtnback=(ImageButton)findViewById(R.id.header_back);
        mIbtnback.setVisibility(View.VISIBLE);
        mTvtittle=(TextView)findViewById(R.id.header_title);
        mTvtittle.setText("异常详情");
        mTvContent=(TextView)findViewById(R.id.tv_cleaner_exception_content);
        mTvInspector=(TextView)findViewById(R.id.tv_cleaner_exception_inspectorName);
        mTvInspectTime=(TextView)findViewById(R.id.tv_cleaner_exception_inspectTime);
        mTvSignInTime=(TextView)findViewById(R.id.tv_cleaner_exception_signTime);
        mTvCompleteTime=(TextView)findViewById(R.id.tv_cleaner_exception_completeTime);
        mTvPlace=(TextView)findViewById(R.id.tv_cleaner_exception_location);
        mTvOperateInstruction=(TextView)findViewById(R.id.tv_cleaner_exception_operateInstruction);
        mTvStandard=(TextView)findViewById(R.id.tv_cleaner_exception_checkStandard);
        mlImagelists=(LinearLayout)findViewById(R.id.ll_cleaner_exception_imagelist);
        mRl_HandlingComplete=(RelativeLayout)findViewById(R.id.rl_cleaner_exception_commit);
       // The request returns asynchronously, and its outcome arrives as a Message to
       // handler_exception_details, which runs on the thread that created it, the activity's
       // thread.
       mServices.getTaskCheckedInfoDetailsById(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),exceptionId,handler_exception_details);
        }

    @Override
    public void initEvent() {
        // The activity is the listener for both views, and onClick tells them apart by view id.
        mIbtnback.setOnClickListener(this);
        mRl_HandlingComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then the ids handled here are checked.
        super.onClick(v);
        if(v.getId()==R.id.header_back){
            finish();
        }else if(v.getId()==R.id.rl_cleaner_exception_commit){
            // Sends the exception id and the current user's Id; the result goes to
            // Handler_handlingComplete.
            mServices.setOperTaskCheckMesg(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),exceptionId,UserInformation.getUserInfo().Id,Handler_handlingComplete);
        }
    }


    /**
     * Receives the detail request's result and fills the screen from the single
     * CleanerAndInspectorExceptionDetail in msg.obj.
     */
    private Handler handler_exception_details=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case BaseServices.DATA_SUCCESS:
                    // A success message with a null object leaves every view as the layout defined
                    // it.
                    if(msg.obj!=null){
                        mDatas.clear();
                        mDatas.add((CleanerAndInspectorExceptionDetail) msg.obj);
                        final CleanerAndInspectorExceptionDetail cs=mDatas.get(0);
                        // A Status other than 0 or 1 leaves the commit area's visibility as it
                        // was.
                        if(cs.Status==0){
                            mRl_HandlingComplete.setVisibility(View.VISIBLE);
                        }else if(cs.Status==1){
                            mRl_HandlingComplete.setVisibility(View.GONE);
                        }
                        mTvContent.setText(cs.Content);
                        mTvInspector.setText(cs.StaffName);
                        mTvInspectTime.setText(cs.CheckInfoDate);
                        // When present, the first Sign entry is the sign-in record and the
                        // second is the completion record.
                        if(cs.Sign.size()>0){
                            mTvSignInTime.setText(cs.Sign.get(0).Created);
                        }
                        // With exactly one Sign entry only the sign-in time is filled, and the
                        // completion time keeps its layout text.
                        if(cs.Sign.size()>1){
                            mTvCompleteTime.setText(cs.Sign.get(1).Created);
                        }
                        mTvPlace.setText(cs.Place);
                        mTvOperateInstruction.setText(cs.Memo);
                        mTvStandard.setText(cs.Standard);
                        // An empty Image list hides the image strip entirely.
                        if(cs.Image.size()>0){
                            mlImagelists.setVisibility(View.VISIBLE);
                            // Each image id appends one ImageView, in list order, to the strip.
                            for (final String imageid:cs.Image)
                            {
                                final ImageView imageview = new ImageView(CleanerExceptionListDetailsActivity.this);
                                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP); //设置ImageView对象布局
                                imageview.setPadding(2, 2, 2, 2); //设置间距
                                // The view is added before its layout params are read, because
                                // LinearLayout.addView assigns LinearLayout.LayoutParams; before
                                // that getLayoutParams returns null and the cast and setMargins
                                // would fail.
                                mlImagelists.addView(imageview); //动态添加ImageView对象
                                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) imageview.getLayoutParams();
                                linearParams.setMargins(0, 8, 0, 8);
                                // Width is a quarter of the screen width in dp less 16 dp,
                                // converted to pixels; for example, a 360 dp wide screen gives
                                // 360/4-16 = 74 dp before Utility.dip2px.
                                linearParams.width =Utility.dip2px(CleanerExceptionListDetailsActivity.this,(Utility.getScreenWidthforDIP(CleanerExceptionListDetailsActivity.this)/4-16));
                                // Height equals width so every thumbnail is square.
                                linearParams.height = linearParams.width;
                                imageview.setLayoutParams(linearParams);
                                // The service turns the image id into a download URL, and the
                                // image loader fills the view with the application's shared
                                // display options.
                                ImageLoader.getInstance().displayImage(mServices.GetImageUrl(imageid), imageview, GSApplication.getInstance().imageOptions);
                                imageview.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent=new Intent(CleanerExceptionListDetailsActivity.this,SpaceImageDetailActivity.class);
                                        // The "position" extra carries the image id, not a list
                                        // index.
                                        intent.putExtra("position",imageid);  //图片ID
                                        Log.i("imageid",imageid);
                                        int[] location = new int[2];
                                        // The thumbnail's screen position and size are passed
                                        // along with the id, and overridePendingTransition(0, 0)
                                        // turns off the default window animation for the switch.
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
                            mlImagelists.setVisibility(View.GONE);
                        }

                    }
                    break;
                // Failures are only logged, so the screen keeps its layout defaults.
                case BaseServices.DATA_FAILURE:
                    Log.i("tracer333","--------4--------");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tracer333","--------5--------");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Receives the handled request's result; only success changes anything on screen.
     */
    private Handler Handler_handlingComplete=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case BaseServices.DATA_SUCCESS:
                    showTip("异常处理完毕",1000);
                    Intent intentt = new Intent();
                    // This action string must equal the one registered in
                    // CleanerExceptionListFragment, whose receiver reloads the list on receipt.
                    intentt.setAction("com.zenrotec.my.test.broadcast444");
                    sendBroadcast(intentt);
                    Log.i("tracer52111","发送消息了吗？");
                    // The screen closes right after the broadcast is sent, returning to the list
                    // that is reloading.
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    Log.i("tracer333","--------4--------");
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("tracer333","--------5--------");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
