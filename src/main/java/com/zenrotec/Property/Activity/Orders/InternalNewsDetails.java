/*
 * Shows one internal news item chosen by the "Id" extra and lets staff close it. initView requests
 * the detail; internalNews_handler fills the text fields, sets the close button from Status and
 * appends one square image per image id. The close button calls closeInternalNews, and
 * internalNews_close_handler marks the item closed and hides the button. The button stays disabled
 * until a detail with Status "0" has loaded.
 */
package com.zenrotec.Property.Activity.Orders;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.InternalNewsDetail;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InternalNews_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

public class InternalNewsDetails extends DefaultBaseActivity {
    private ImageButton header_back;
    private TextView header_title;

    private InternalNews_Services services;
    private String id;
    private TextView tv_internal_news_community;
    private TextView tv_internal_news_staff;
    private TextView tv_internal_news_date;
    private TextView tv_internal_news_content;
    private TextView tv_internal_news_status;
    private LinearLayout ll_internal_news_content;
    private Button btn_internal_news_close;


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_internal_notification_details);

        // The extra key here is "Id" with a capital I, unlike the "id" key read by Communication.
        id = getIntent().getStringExtra("Id");

        services = new InternalNews_Services(this);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.internal_news_title));
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        tv_internal_news_community = (TextView) findViewById(R.id.tv_internal_news_community);
        tv_internal_news_staff = (TextView) findViewById(R.id.tv_internal_news_staff);
        tv_internal_news_date = (TextView) findViewById(R.id.tv_internal_news_date);
        tv_internal_news_content = (TextView) findViewById(R.id.tv_internal_news_content);
        tv_internal_news_status = (TextView) findViewById(R.id.tv_internal_news_status);
        ll_internal_news_content = (LinearLayout) findViewById(R.id.ll_internal_news_content);
        btn_internal_news_close = (Button) findViewById(R.id.btn_internal_news_close);
        // Disabled until the detail reply shows the item as open, so a close cannot be sent before
        // its status is known.
        btn_internal_news_close.setEnabled(false);
        services.getInternalNewsDetail(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), id, internalNews_handler);

    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        btn_internal_news_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_internal_news_close:
                // 关闭
                services.closeInternalNews(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), id, internalNews_close_handler);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. DATA_SUCCESS expects msg.obj to be an InternalNewsDetail; a null
     * obj leaves the screen empty.
     */
    private Handler internalNews_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        InternalNewsDetail detail = (InternalNewsDetail) msg.obj;
                        tv_internal_news_community.setText(detail.CommunityName);
                        tv_internal_news_staff.setText(detail.StaffName);
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Created must be non-null, because SimpleDateFormat.format is called on
                        // it directly.
                        tv_internal_news_date.setText(sd.format(detail.Created));
                        tv_internal_news_content.setText(detail.Content);

                        String status = "";
                        // Status "0" enables closing, and "1" hides the button. Any other value,
                        // for example "2", also hides the button and is shown as closed.
                        if (detail.Status.equals("0")) {
                            status = "未处理";
                            btn_internal_news_close.setEnabled(true);
                        } else if (detail.Status.equals("1")) {
                            status = "已处理";
                            btn_internal_news_close.setVisibility(View.GONE);
                        } else {
                            status = "已关闭";
                            btn_internal_news_close.setVisibility(View.GONE);
                        }
                        tv_internal_news_status.setText(status);
                        // Each ImageView is added to the layout before its params are read,
                        // because addView gives it the LinearLayout.LayoutParams the cast needs.
                        if (detail.getImage().size() > 0) {
                            for (String imageid : detail.getImage()) {
                                ImageView view = new ImageView(InternalNewsDetails.this);
                                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                ll_internal_news_content.addView(view);
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                                // setMargins takes pixels, so the 8 above and below each image are
                                // raw pixels, not dip.
                                linearParams.setMargins(0, 8, 0, 8);
                                // Width is the screen width in dip minus 16, converted to pixels,
                                // and the height copies it to make a square. For example, a 360
                                // dip wide screen gives 344 dip on each side.
                                linearParams.width = Utility.dip2px(InternalNewsDetails.this, Utility.getScreenWidthforDIP(InternalNewsDetails.this) - 16);
                                linearParams.height = linearParams.width;
                                view.setLayoutParams(linearParams);
                                ImageLoader.getInstance().displayImage(services.GetImageUrl(imageid), view, GSApplication.getInstance().imageOptions);
                            }
                        }
                    }

                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On success it sets the same closed label the detail handler uses and hides the button. On
     * either failure the button stays, so closing can be tried again.
     */
    private Handler internalNews_close_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    showTip("关闭成功", Toast.LENGTH_SHORT);
                    tv_internal_news_status.setText("已关闭");
                    btn_internal_news_close.setVisibility(View.GONE);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
