/*
 * Chat screen for a single complaint or repair record. initView loads the history through
 * Customer_Services, using a different endpoint for each type name, and service_hander sorts it
 * and renders each message as a left or right bubble. onResume opens a long-polling hub connection
 * and onStop tears it down. While the connection is open, incoming SendMesg payloads are parsed
 * and appended, and SendMessage invokes the hub to send text. The assign button hands the record
 * to Assign along with the extras it needs to come back here.
 */
package com.zenrotec.Property.Activity.Services;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zsoft.signala.Hubs.HubConnection;
import com.zsoft.signala.Hubs.HubInvokeCallback;
import com.zsoft.signala.Hubs.HubOnDataCallback;
import com.zsoft.signala.Hubs.IHubProxy;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.longpolling.LongPollingTransport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Communication extends DefaultBaseActivity {

    private ImageButton header_back;
    private TextView header_title;

    private Button btn_send,btn_assign;
    private EditText et_send_content;

    private List<com.zenrotec.business.Entities.Communication> mDatas;

    private String id,mTypeName,mPropertyId,mContent;
    private Customer_Services services;
    private ScrollView sv_communicate;
    private LinearLayout ll_communicate;

    /**
     * Stays null outside the span from onResume to onStop. SendMessage checks it before sending.
     */
    private HubConnection con = null;
    private IHubProxy hub = null;
    /**
     * Holds the last message from the resident side that was rendered.
     */
    private com.zenrotec.business.Entities.Communication communication;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_im_send_message);

        id = getIntent().getStringExtra("id");
        mTypeName = getIntent().getStringExtra("type_name");
        mPropertyId = getIntent().getStringExtra("Property_Id");
        mContent = getIntent().getStringExtra("Content");
        services = new Customer_Services(Communication.this);
        mDatas = new ArrayList<com.zenrotec.business.Entities.Communication>();

        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(mTypeName);
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_assign = (Button) findViewById(R.id.btn_assign);
        sv_communicate = (ScrollView) findViewById(R.id.sv_communicate);
        ll_communicate = (LinearLayout) findViewById(R.id.ll_communicate);
        et_send_content = (EditText) findViewById(R.id.et_send_content);
        // The keyboard's send action does the same as the send button.
        et_send_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    Communication.this.SendMessage(false, "");
                    return true;
                }
                return false;
            }
        });
        // The type name chooses the history endpoint: the complaint name uses the complaint-id
        // lookup, and every other name uses the repair lookup. mTypeName must not be null.
        if (mTypeName.equals("投诉")){
            //投诉
            services.getCommunicationByCID(UserInformation.getUserInfo().Tel,
                    gsApplication.getLabel(),id,"",service_hander);
        }else{
            //维修
            services.getCommunicationByRid(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                    id,"",service_hander);
        }
    }

    @Override
    public void initEvent() {
        header_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_assign.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_send:
                SendMessage(false, "");
                break;
            case R.id.btn_assign:
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("id",id);
                extras.put("type_name",mTypeName);
                extras.put("Property_Id",mPropertyId);
                extras.put("FROM_CLASS_NAME", Communication.class.getName());
                extras.put("Content",mContent);
                // Assign uses RedDot as the assignment type. The repair type name maps to "1" and
                // any other name maps to "0".
                extras.put("RedDot",mTypeName.equals("报修") ? "1" : "0");
                try {
                    gotoActivityAndFinish(Assign.class.getName(),extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the history requested in initView.
     */
    Handler service_hander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<com.zenrotec.business.Entities.Communication>) msg.obj);
                    }
                    // Sorting before binding puts the bubbles in order, because each BindingData
                    // call appends a view to the end of ll_communicate.
                    if (mDatas != null){
                        //根据创建的时间排序
                        Collections.sort(mDatas);
                        for (com.zenrotec.business.Entities.Communication c : mDatas) {
                            BindingData(c);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString(),Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 根据发送者类型（业主，客服）加载对应的LAYOUT消息
     * @param c 沟通列表对象
     */
    private void BindingData(final com.zenrotec.business.Entities.Communication c){
        LinearLayout communicateLeft,communicateRight;
        // SendType true is the resident side, rendered on the left with an optional name. False is
        // the service side, rendered on the right without a name.
        if (c.SendType){
            this.communication = c;
            //ture 表示业主信息->左
            communicateLeft = (LinearLayout)getLayoutInflater().inflate(R.layout.item_communicate_left,null);
            ImageView iv = (ImageView) communicateLeft.findViewById(R.id.civ_services_cover);
            // The avatar loads only for a non-empty ResidentImg, so rows without one keep the
            // layout's default image.
            if (Valid.isNotNullOrEmpty(c.ResidentImg)){
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.ResidentImg),iv,
                        GSApplication.getInstance().imageOptions);
            }
            //判断类型，如果是文本
            final TextView tv = (TextView) communicateLeft.findViewById(R.id.tv_communication_content);
            // For any type other than "TEXT", Content is treated as an image path resolved through
            // GetImageUrl, and the text view is hidden.
            if (c.Type.equals("TEXT")){
                tv.setText(c.Content);
            }else{
                //注意：手机端显示 云服务端的LogoUrl
               ImageView imageView = (ImageView) communicateLeft.findViewById(R.id.img_communication_content);
                imageView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.Content),imageView,
                        GSApplication.getInstance().imageOptions);
            }
           if (c.ResidentName != null){
               TextView tvName = (TextView) communicateLeft.findViewById(R.id.tv_communication_name);
               tvName.setVisibility(View.VISIBLE);
               tvName.setText(c.ResidentName);
           }
            ll_communicate.addView(communicateLeft);
        }else{
            //false 表示客服信息->右
            communicateRight = (LinearLayout)getLayoutInflater().inflate(R.layout.item_communicate_right,null);
            ImageView iv = (ImageView) communicateRight.findViewById(R.id.civ_services_cover);
            if (Valid.isNotNullOrEmpty(c.ResidentImg)){
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.ResidentImg),iv,
                        GSApplication.getInstance().imageOptions);
            }

            final TextView tv = (TextView) communicateRight.findViewById(R.id.tv_communication_content);
            if (c.Type.equals("TEXT")){
                tv.setText(c.Content);
            }else{
                //注意：手机端显示 云服务端的LogoUrl
                ImageView imageView = (ImageView) communicateRight.findViewById(R.id.img_communication_content);
                imageView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.Content),imageView,
                        GSApplication.getInstance().imageOptions);
            }
            ll_communicate.addView(communicateRight);
        }
        // Scrolls after every appended bubble, so both history loading and live messages end at
        // the newest entry.
        scrollToBottom(sv_communicate, ll_communicate);
    }

    /**
     * 滚动ScrollView到底部
     * @param scroll
     * @param inner
     */
    private static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Posting defers the scroll until after the pending layout pass, so the newly added child
        // is counted in inner's height.
        Handler sHandler = new Handler();
        sHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // Target is content height minus viewport height, clamped at 0. For example, 1500
                // and 800 give 700, while 500 and 800 give 0 because the content fits.
                int offset = inner.getHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scroll.smoothScrollTo(0, offset);
            }
        });
    }

    /*
    SignalA 初始化
     */
    private void initSignalA() {
        // A new long-polling connection is built on onResume when none is open and stopped in onStop. Once
        // connected, the client joins the record's group with [id, user Id, property id] so it
        // receives that record's messages.
        con = new HubConnection(services.getCommunicationUrl(), getApplication(), new LongPollingTransport()) {
            @Override
            public void OnError(Exception exception) {
            }

            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState) {
                // The group join happens only on a transition to Connected. Other states are just
                // passed to the base class.
                super.OnStateChanged(oldState, newState);
                switch (newState.getState()) {
                    case Connected:
                        // Argument order is record id, user Id, property id.
                        List<String> args = new ArrayList<String>(3);
                        args.add(Communication.this.id);
                        args.add(UserInformation.getUserInfo().Id);
                        args.add(Communication.this.mPropertyId);
                        Communication.this.hub.Invoke("JoinCommplain", args, new HubInvokeCallback() {
                            @Override
                            public void OnResult(boolean succeeded, String response) {
                                Log.i(getClass().getSimpleName(), "SignalA Connection - JoinComplain Succeed!");
                            }

                            @Override
                            public void OnError(Exception ex) {
                                Log.i(getClass().getSimpleName(), "SignalA Connection - JoinComplain Error!");
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };

        try {
            // The hub proxy has to exist before con.Start, because the Connected callback invokes
            // it. Complaint records use ComplainHub and all other records use RepairsHub.
            if (mTypeName.equals("投诉")) {
                //投诉
                hub = con.CreateHubProxy("ComplainHub");
            } else {
                //维修
                hub = con.CreateHubProxy("RepairsHub");
            }

            // Each SendMesg push carries a JSON string in args[0] whose "data" object holds the
            // message fields.
            hub.On("SendMesg",new HubOnDataCallback(){
                @Override
                public void OnReceived(JSONArray args) {
                    try {
                        Log.i("Services Status", "Services SendMesg:" + args.getString(0));
                    /*
                    data 字段：SendType，Content（文本，图片地址），RedDot（类型），Name（业主姓名），Img（业主图片Url），From，Created（yyyy-MM-dd HH:mm:ss）
                     */
                        com.zenrotec.business.Entities.Communication communication = new com.zenrotec.business.Entities.Communication();
                        //json格式包含data Json对象
                        JSONObject jo = new JSONObject(args.getString(0));
                        // A missing key throws JSONException, and the message is then dropped
                        // without being added.
                        JSONObject jo_data = jo.getJSONObject("data");
                        communication.SendType = Boolean.valueOf(jo_data.getString("SendType"));
                        communication.Content = jo_data.getString("Content");
                        communication.Type = jo_data.getString("RedDot");
                        communication.ResidentName = jo_data.getString("Name");
                        communication.ResidentImg = jo_data.getString("Img");
                        communication.From = jo_data.getString("From");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // An unparsable Created value only leaves Created unset. The message is
                        // still shown.
                        try {
                            communication.Created = format.parse(jo_data.getString("Created"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Live messages are appended unsorted, after the history.
                        mDatas.add(communication);
                        BindingData(communication);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        // Started only after the proxy and the SendMesg handler are registered.
        con.Start();
    }

    /*
    发送信息
    1、isImage == true 表示发送图片格式信息
    2、imageId 图片id
     */
    private void SendMessage(Boolean isImage, String imageId) {
        // Sends nothing before onResume has built the connection or after onStop has cleared it.
        if (con == null || hub == null) {
            return;
        }
        //发送图片。不需要传输edittext文本
        String message;
        if (isImage) {
            message = imageId;
            Log.i("Services Status:", "ImageId--->" + imageId);
        } else {
            message = et_send_content.getText().toString().trim();
        }
        // Both hub methods take record id, message or image id, user Id and property id, in that
        // order.
        List<String> args = new ArrayList<String>(4);
        args.add(id);
        args.add(message);
        args.add(UserInformation.getUserInfo().Id);
        args.add(mPropertyId);
        // Image ids are sent without an emptiness check. Only text is filtered below.
        if (isImage) {
            hub.Invoke("ImgMessage", args, new HubInvokeCallback() {
                @Override
                public void OnResult(boolean succeeded, String response) {
                    if (succeeded){
                        Log.i("Services Status", "SignalA Connection - ImgMessage Succeed!");
                    }
                }

                @Override
                public void OnError(Exception ex) {
                    Log.i("Services Status", "SignalA Connection - ImgMessage Error!");
                }
            });
        } else {
            // Empty or whitespace-only text is never sent, because it was trimmed above.
            if (Valid.isNotNullOrEmpty(message)) {
                hub.Invoke("TextMessage", args, new HubInvokeCallback() {
                    @Override
                    public void OnResult(boolean succeeded, String response) {
                        if (succeeded){
                            Log.i("Services Status", "SignalA Connection - TextMessage Succeed!");
                            // The input is cleared and the keyboard hidden only after the server
                            // confirms. This method adds no bubble; bubbles come from the history
                            // load and SendMesg.
                            et_send_content.setText("");
                            InputMethodManager imm =(InputMethodManager) et_send_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(et_send_content.getApplicationWindowToken(), 0);
                            }
                        }
                    }

                    @Override
                    public void OnError(Exception ex) {
                        Log.i("Services Status", "SignalA Connection - TextMessage Error!");
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // con is null on the first resume and after every onStop, so each return to the screen
        // builds a fresh connection that rejoins the group.
        if (con == null) {
            initSignalA();
        }
        Log.i(getClass().getSimpleName(),"SignalA CurrentState---->" + con.getCurrentState().getState().toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping and nulling con means SendMessage does nothing until the next onResume
        // reconnects.
        con.Stop();
        Log.i(getClass().getSimpleName(),"SignalA CurrentState---->" + con.getCurrentState().getState().toString());
        con = null;
    }
}
