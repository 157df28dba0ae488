/*
 * Shows the message thread for one record picked by the "id" extra and lets the user add text to
 * it in real time. initView loads the stored history through Customer_Services into
 * service_hander, which sorts it and draws each message as a left or right bubble. onResume opens
 * a hub connection over long polling and joins the conversation once it is Connected; pushed
 * SendMesg events are drawn as they arrive. Sending goes through hub.Invoke, so SendMessage does
 * nothing until con and hub are set. onStop stops the connection and clears con, so the next
 * onResume builds a new connection and proxy.
 */
package com.zenrotec.Property.Activity.Orders;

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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotec.Property.Activity.Services.Assign;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.SDCardFileCache;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.Contacts;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Communication extends DefaultBaseActivity {
    private ImageButton header_back;
    private TextView header_title;

    private Button btn_send;
    private Button btn_assign;
    private ListView can_content_view;
    private EditText et_send_content;
    /**
     * Neither this list nor the adapter below is read or assigned by the code in this class.
     */
    private List<Contacts> mDatasContacts;
    private BaseListViewAdapter<Contacts> mAdapterContacts;
    private String mImageId;
    private SDCardFileCache mFileCaches;
    private String mFrom;
    private String mTo;
    private String mTypeName;
    private String id;
    /**
     * Messages for this thread; each history success clears and refills it, and each pushed
     * message is appended to it.
     */
    private List<com.zenrotec.business.Entities.Communication> mDatas;
    private Customer_Services services;
    private ScrollView sv_communicate;
    private LinearLayout ll_communicate;
    /**
     * The last bound message whose SendType is false; the btn_assign branch of onClick reads
     * Content, Type and CommunityId from it, so such a message must have been bound before that
     * branch runs.
     */
    private com.zenrotec.business.Entities.Communication communication;
    private String mPropertyId;
    /**
     * Both stay null until onResume calls initSignalA; onStop sets con back to null but leaves hub
     * as it is.
     */
    private HubConnection con = null;
    private IHubProxy hub = null;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_im_send_message);

        // The "type_name" extra must be present, because equals is later called on it to pick both
        // the history request and the hub name.
        id = getIntent().getStringExtra("id");
        mTypeName = getIntent().getStringExtra("type_name");
        mPropertyId=getIntent().getStringExtra("Property_Id");

        services = new Customer_Services(this);
        mDatas = new ArrayList<com.zenrotec.business.Entities.Communication>();

        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(mTypeName);
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_assign = (Button) findViewById(R.id.btn_assign);
        btn_assign.setVisibility(View.GONE);
        sv_communicate = (ScrollView) findViewById(R.id.sv_communicate);
        ll_communicate = (LinearLayout) findViewById(R.id.ll_communicate);
        et_send_content = (EditText) findViewById(R.id.et_send_content);
        // 增加键盘事件
        et_send_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the IME send action sends and consumes the event; returning false for any
                // other action leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    SendMessage(false, "");
                    flag = true;
                }
                return flag;
            }
        });
        // 接口切换
        if (mTypeName.equals("投诉")) {
            // The type name 投诉 selects the CID history request; any other type name selects the
            // Rid request. Both reply to service_hander.
            services.getCommunicationByCID(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), id, "", service_hander);
        } else {
            services.getCommunicationByRid(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), id, "", service_hander);
        }
    }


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
                // 发送消息
                SendMessage(false, "");
                break;
            case R.id.btn_assign:
                HashMap<String, String> extras=new HashMap<String, String>();
                extras.put("id",id);
                // Builds the extras for the Assign screen from the remembered right-side message,
                // with that message's Type passed under the key "RedDot".
                extras.put("Content",communication.Content);
                extras.put("RedDot",communication.Type);
                extras.put("CommunityId",communication.CommunityId);

                try {
                    // Opens Assign and closes this screen; any exception from the switch is only
                    // printed, and the user stays here.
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
     * @description: 绑定数据
     */
    private void BindingData(com.zenrotec.business.Entities.Communication c) {
        // SendType true draws a left bubble that can also show the resident name; false draws a
        // right bubble and becomes the remembered communication.
        if (c.SendType == true) {
            // 左侧列表
            LinearLayout communicateLeft = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.item_communicate_left, null);
            ImageView iv = (ImageView) communicateLeft.findViewById(R.id.civ_services_cover);
            if (Valid.isNotNullOrEmpty(c.ResidentImg))
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.ResidentImg), iv, GSApplication.getInstance().imageOptions);
            TextView tv = (TextView) communicateLeft.findViewById(R.id.tv_communication_content);
            // Only Type "TEXT" shows Content as text. Any other Type treats Content as an image
            // id, resolves it with GetImageUrl and hides the text view.
            if (c.Type.equals("TEXT")) {
                // 文本消息
                tv.setText(c.Content);
            } else {
                // 图片消息
                ImageView imageView = (ImageView) communicateLeft.findViewById(R.id.img_communication_content);
                imageView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.Content), imageView, GSApplication.getInstance().imageOptions);
            }
            // The name row is shown only when ResidentName is non-null; an empty string still
            // shows an empty row.
            if (c.ResidentName != null) {
                TextView tvName = (TextView) communicateLeft.findViewById(R.id.tv_communication_name);
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(c.ResidentName);
            }
            ll_communicate.addView(communicateLeft);
        } else {
            // 右侧列表
            this.communication = c;
            LinearLayout communicateRight = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.item_communicate_right, null);
            ImageView iv = (ImageView) communicateRight.findViewById(R.id.civ_services_cover);
            if (Valid.isNotNullOrEmpty(c.ResidentImg))
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.ResidentImg), iv, GSApplication.getInstance().imageOptions);
            TextView tv = (TextView) communicateRight.findViewById(R.id.tv_communication_content);
            // Same text-or-image rule as the left bubble; a right bubble never shows a name.
            if (c.Type.equals("TEXT")) {
                // 文本消息
                tv.setText(c.Content);
            } else {
                // 图片消息
                ImageView imageView = (ImageView) communicateRight.findViewById(R.id.img_communication_content);
                imageView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(services.GetImageUrl(c.Content), imageView, GSApplication.getInstance().imageOptions);
            }
            ll_communicate.addView(communicateRight);
        }
        // Scrolls after every bubble, so loading a history of n messages queues n scroll requests.
        scrollToBottom(sv_communicate, ll_communicate);
    }

    /**
     * @description: 消息内容自动滚到底部
     */
    private static void scrollToBottom(final ScrollView scroll, final View inner) {
        // Posting defers reading the heights to a later turn of the message queue, after the
        // bubble that was just added has had a chance to be measured.
        Handler sHandler = new Handler();
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                // 内层高度超过外层
                int offset = inner.getHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.smoothScrollTo(0, offset);
            }
        });
    }

    /**
     * Receives the history result on the main thread. DATA_SUCCESS expects msg.obj to be a
     * Collection of Communication, and the unchecked cast depends on that.
     */
    Handler service_hander = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Old bubbles are not removed from ll_communicate, so every success
                        // appends the whole sorted list below what is already shown.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends com.zenrotec.business.Entities.Communication>) msg.obj);
                    }
                    // If msg.obj is null, mDatas keeps its earlier contents and those are drawn
                    // again.
                    if (mDatas != null) {
                        // 排序
                        Collections.sort(mDatas);
                        for (com.zenrotec.business.Entities.Communication c : mDatas) {
                            BindingData(c);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // On DATA_FAILURE, msg.obj carries the text shown to the user.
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
     * @description: 聊天初始化
     */
    private void initSignalA() {
        // A new connection and proxy are built in onResume when none is open, using long polling.
        con = new HubConnection(services.getCommunicationUrl(), getApplication(), new LongPollingTransport()) {

            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState) {
                super.OnStateChanged(oldState, newState);

                // Each time the state becomes Connected, the code joins with id, the user Id and
                // mPropertyId in that order. The outcome is only logged.
                switch (newState.getState()) {
                    case Connected:

                        List<String> args = new ArrayList<String>(3);
                        args.add(id);
                        args.add(UserInformation.getUserInfo().Id);
                        args.add(mPropertyId);
                        // hub is read here inside the callback. It is assigned below before
                        // con.Start runs, and that order is what makes it non-null by the time
                        // Connected fires.
                        hub.Invoke("JoinCommplain", args, new HubInvokeCallback() {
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

            @Override
            public void OnError(Exception exception) {
                // 聊天出错
            }
        };

        // If CreateHubProxy throws, the SendMesg handler is not registered, but the connection is
        // still started.
        try {
            // 切换投诉和报修的地址
            if (mTypeName.equals("投诉"))
                hub = con.CreateHubProxy("ComplainHub");
            else
                hub = con.CreateHubProxy("RepairsHub");

            // 获取信息
            hub.On("SendMesg", new HubOnDataCallback() {


                @Override
                public void OnReceived(JSONArray data) {
                    try {
                        // Element 0 of the payload is a JSON string whose "data" object holds the
                        // message fields. If any key read below is missing, a JSONException is
                        // thrown and that message is dropped.
                        Log.i("Services Status", "Services SendMesg:" + data.getString(0));
                        com.zenrotec.business.Entities.Communication communication = new com.zenrotec.business.Entities.Communication();
                        JSONObject json = new JSONObject(data.getString(0));
                        JSONObject json2 = json.getJSONObject("data");

                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // string, such as "1", gives false and a right bubble.
                        communication.SendType = Boolean.valueOf(json2.getString("SendType"));
                        communication.Content = json2.getString("Content");// 发送内容
                        communication.Type = json2.getString("RedDot");// 消息类型
                        communication.ResidentName = json2.getString("Name");
                        communication.ResidentImg = json2.getString("Img");// 头像地址
                        communication.From = json2.getString("From");

                        // 时间
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            communication.Created = format.parse(json2.getString("Created"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Appended without sorting again, so it always lands at the bottom
                        // whatever its time.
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

        // Started only after the proxy and its SendMesg handler exist, so pushes that arrive after
        // connecting have a handler.
        con.Start();// 连接
    }

    /**
     * @description: 发送消息
     */
    private void SendMessage(Boolean isImage, String imageId) {
        // Returns silently before the connection exists, for example if send is pressed before
        // onResume has run.
        if (con == null || hub == null) {
            return;
        }

        String message = "";
        // 判断是否是图片
        if (isImage == true) {
            message = imageId;
            Log.i("Services Status:", "ImageId--->" + imageId);
        } else
            message = et_send_content.getText().toString().trim();

        // The server method receives the record id, the message, the user Id and the property id
        // in this order.
        List<String> args = new ArrayList<String>();
        args.add(id);
        args.add(message);
        args.add(UserInformation.getUserInfo().Id);
        args.add(mPropertyId);

        if (isImage) {
            hub.Invoke("ImgMessage", args, new HubInvokeCallback() {
                @Override
                public void OnResult(boolean succeeded, String response) {
                    if (succeeded)
                        Log.i("Services Status", "SignalA Connection - ImgMessage Succeed!");
                }

                @Override
                public void OnError(Exception ex) {
                    Log.i("Services Status", "SignalA Connection - ImgMessage Error!");
                }
            });
        } else {
            if (Valid.isNotNullOrEmpty(message)) {
                hub.Invoke("TextMessage", args, new HubInvokeCallback() {

                    @Override
                    public void OnResult(boolean succeeded, String response) {
                        // The input is cleared and the keyboard hidden only when succeeded is
                        // true, so after a failure the text stays for another try.
                        if (succeeded) {
                            Log.i("Services Status", "SignalA Connection - TextMessage Succeed!");

                            et_send_content.setText("");
                            InputMethodManager imm = (InputMethodManager) et_send_content
                                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(
                                        et_send_content.getApplicationWindowToken(), 0);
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
        // Reconnects when the screen returns to the foreground without an open connection.
        if (con == null)
            initSignalA();
        // con is non-null at this point, because initSignalA assigns it whenever it was null.
        Log.i(getClass().getSimpleName(), "SignalA CurrentState---->" + con.getCurrentState().getState().toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop comes before clearing con. The reference is dropped so the next onResume creates a
        // fresh connection and proxy rather than reusing the stopped one.
        con.Stop();
        Log.i(getClass().getSimpleName(), "SignalA CurrentState---->" + con.getCurrentState().getState().toString());
        con = null;
    }
}
