/*
 * Lets the user refuse a work order, picked by the "ID" extra, with a written reason. The submit
 * button is enabled only while the reason field is non-empty. Pressing it shows a loading dialog
 * the user cannot cancel and sends notAcceptWorkOrder. order_notAccept_hander dismisses the
 * dialog, then finishes the screen on success or shows a tip on failure.
 */
package com.zenrotec.Property.Activity.Orders;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hss01248.dialog.StyledDialog;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;

public class OrdersNotAccept extends DefaultBaseActivity {

    private ImageButton header_back;
    private TextView header_title;
    private Button btn_service_close_submit;
    private EditText et_close_content;
    private Orders_Services services;
    /**
     * Starts as an empty string but is replaced by the "ID" extra in initView, which gives null if
     * the intent has no such extra.
     */
    protected String mId = "";
    private Dialog mDialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_service_close);
        services = new Orders_Services(this);
        // 获取工单id
        mId = getIntent().getStringExtra("ID");

        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("原因");
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        et_close_content = (EditText) findViewById(R.id.et_close_content);
        btn_service_close_submit = (Button) findViewById(R.id.btn_service_close_submit);
        // Starts disabled; the TextWatcher in initEvent switches it on and off as the reason is
        // typed.
        btn_service_close_submit.setEnabled(false);
    }

    public void initEvent() {
        header_back.setOnClickListener(this);
        et_close_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty checks only for zero length, so a reason of only spaces, such
                // as " ", still enables submit.
                if (!TextUtils.isEmpty(s.toString())) {
                    btn_service_close_submit.setEnabled(true);
                } else {
                    btn_service_close_submit.setEnabled(false);
                }
            }
        });

        btn_service_close_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_service_close_submit:
                // 拒绝接单
                mDialog = StyledDialog.buildLoading(this, "稍等...", false, false).show();
                mDialog.setCancelable(false);

                // Sends the user Tel, the label, the order id, the user Id and the reason text
                // untrimmed, in that order.
                services.notAcceptWorkOrder(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),mId, UserInformation.getUserInfo().Id, et_close_content.getText().toString(), order_notAccept_hander);
                break;
            default:
                break;
        }
    }

    /**
     * 拒单
     */
    Handler order_notAccept_hander = new Handler() {

        // Each known result cancels mDialog first, and mDialog was always shown before the request
        // went out. Only success closes the screen; on either failure the user stays on the screen
        // and can edit the reason and submit again.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mDialog.cancel();

                    Toast.makeText(OrdersNotAccept.this,"你拒绝了此次派单！",Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case BaseServices.DATA_FAILURE:
                    mDialog.cancel();
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    mDialog.cancel();
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
