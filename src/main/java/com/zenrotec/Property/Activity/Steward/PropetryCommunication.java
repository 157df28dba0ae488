/*
 * Shows a chat screen between property staff and one resident. The message history is loaded
 * through Customer_Services, and new messages and replies travel over a SignalA "chat" hub. Each
 * message becomes an inflated row appended to ll_communicate inside sv_communicate. The history
 * handler and the hub's "sendMessage" callback both feed BindingData, which picks a left or right
 * layout from isresident. BindingData decides whether to show a timestamp from the previously
 * bound message (mLastObj) and the day boundaries computed in initView. The connection is built in
 * onResume when none exists and stopped in onStop. SendMessage reads the text onClick stored in
 * etContent.
 */
package com.zenrotec.Property.Activity.Steward;

import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.Communication_Resident;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zsoft.signala.Hubs.HubConnection;
import com.zsoft.signala.Hubs.HubInvokeCallback;
import com.zsoft.signala.Hubs.HubOnDataCallback;
import com.zsoft.signala.Hubs.IHubProxy;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.longpolling.LongPollingTransport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 物业跟业主的交流界面
*
*/
public class PropetryCommunication extends DefaultBaseActivity {
    private String mPropertyId;
    private String mCommunityId;
    /**
     * Parses and formats every message time in the "yyyy-MM-dd HH:mm:ss" layout; realTime, the day
     * boundaries and the substring offsets in the formatTimeType methods all rely on this exact
     * layout.
     */
    private SimpleDateFormat mFormat;

    private Customer_Services mCustomerServices;
    private String mResidentId;
    private EditText mEtContent;
    private TextView mTvReport;
    private ImageButton mIBtnBack;
    private ImageButton mIBtnSend;

    /**
     * Messages in display order: a history result replaces the contents and hub messages are
     * appended. BindingData reads its size and, after a send, its last two entries.
     */
    private List<Communication_Resident> mDatas;
    private ScrollView sv_communicate;
    private LinearLayout ll_communicate;
    /**
     * mCurObj is the message being bound and mLastObj the one bound just before it; the gap
     * between their times decides whether a row shows a timestamp.
     */
    Communication_Resident mCurObj;
    Communication_Resident mLastObj;

    /**
     * Last value parsed by realTime; a failed parse returns whatever was parsed before.
     */
    long mRealTime;
    /**
     * Epoch-millisecond day boundaries, set once in initView: mToday0Time is local midnight today
     * and mYestodayCurrentTime is 24 hours earlier.
     */
    long mYestodayCurrentTime;
    long mToday0Time;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_im_send_message2);

        // Extras supplied by the starting Intent; the ids are later passed to the history request
        // and as hub arguments.
        String roomNo = getIntent().getStringExtra("RoomNo");
        mPropertyId = getIntent().getStringExtra("Property_Id");
        mCommunityId = getIntent().getStringExtra("Community_Id");
        mResidentId = getIntent().getStringExtra("Residentid");
        String resName = getIntent().getStringExtra("ResidentName");

        mDatas = new ArrayList<Communication_Resident>();
        mCustomerServices = new Customer_Services(this);
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        TextView tvResTitle = (TextView) findViewById(R.id.header_title);

        TextView tvRoom = (TextView) findViewById(R.id.tv_room_no);

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnSend = (ImageButton) findViewById(R.id.ibtn_send);
        mEtContent = (EditText) findViewById(R.id.et_content);
        sv_communicate = (ScrollView) findViewById(R.id.sv_communicate);
        ll_communicate = (LinearLayout) findViewById(R.id.ll_communicate);
        tvResTitle.setText(resName);
        tvRoom.setText(roomNo);

        mTvReport = (TextView) findViewById(R.id.tv_report);

        try {
            // The first 10 characters of the formatted now are the "yyyy-MM-dd" part; appending "
            // 00:00:00" and parsing gives today's midnight, and subtracting 86,400,000 ms gives
            // yesterday's.
            String str_curtime = mFormat.format(new Date()).substring(0, 10);
            mToday0Time = mFormat.parse(str_curtime + " 00:00:00").getTime();
            mYestodayCurrentTime = mToday0Time - 24 * 60 * 60 * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Asynchronous history request; its result arrives as a Message on HandlerGetMsg.
        mCustomerServices.obtainHistoryMsg(mTel, mToken, mResidentId, mCommunityId, mPropertyId, HandlerGetMsg);
    }

    @Override
    public void initEvent() {
        mTvReport.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mIBtnSend.setOnClickListener(this);
        // Only switches the send icon between green and gray by whether the trimmed text is
        // non-empty; the empty check that actually blocks sending is in onClick.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() != 0) {
                    mIBtnSend.setImageResource(R.mipmap.send_green);
                } else {
                    mIBtnSend.setImageResource(R.mipmap.send_gray);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                // Result code 2 with an empty Intent tells the caller the chat was left through
                // the header back button.
                setResult(2, new Intent());
                PropetryCommunication.this.finish();
                break;
            case R.id.ibtn_send:
                // Kept in a field because SendMessage builds its arguments from it and its error
                // callback restores it into the box.
                etContent = mEtContent.getText().toString().trim();

                if (TextUtils.isEmpty(etContent)) {
                    showTip("消息不能为空");
                } else {
                    // The box is cleared before the send completes; OnError in SendMessage puts
                    // the text back.
                    mEtContent.setText("");
                    SendMessage();
                }
                break;
            case R.id.tv_report:
                // Reporting only shows a confirmation tip; nothing is sent from here.
                showTip("您已举报成功,我们后台会尽快处理");
                break;
        }
    }

    String etContent;


    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the activity, so
     * the history result is bound to views on that thread.
     */
    Handler HandlerGetMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BaseServices.DATA_SUCCESS) {
                List<Communication_Resident> mmDatas = (List<Communication_Resident>) msg.obj;
                if (msg.obj != null) {
                    // mDatas is filled completely before any row is bound, so BindingData's size
                    // check sees the whole history and takes the two-or-more branch once it holds
                    // at least two messages.
                    mDatas.clear();
                    mDatas.addAll(mmDatas);
                    int index = -1;
                    for (Communication_Resident temp : mDatas) {

                        index++;
                        // Each entry is copied into a fresh object, and its list index is passed
                        // as position, so the first history row always shows its time.
                        Communication_Resident mObj = null;
                        mObj = new Communication_Resident();
                        mObj.avatar = temp.avatar;
                        mObj.isresident = temp.isresident;
                        mObj.name = temp.avatar;
                        mObj.message = temp.message;
                        mObj.time = temp.time;

                        BindingData(mObj, index);

                    }
                }
            }
        }
    };

    /**
     * Becomes true after the first successful send. From then on, right-side rows time themselves
     * from the last two mDatas entries rather than from mCurObj and mLastObj.
     */
    boolean isSend = false;


    /**
     * 返回系统毫秒数
     *
     * @param strTime
     * @return
     */
    private long realTime(String strTime) {
        try {
            // Converts a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds; the result is also
            // kept in mRealTime.
            mRealTime = mFormat.parse(strTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mRealTime;
    }

    /**
     * 昨日以前日期格式化
     *
     * @param strdata
     * @return
     */
    private String formatTimeType3(String strdata) {
        // Drops the trailing ":ss" and rebuilds the date with year, month and day labels. For
        // example, "yyyy-MM-dd 09:05:30" becomes "yyyy-MM-dd 09:05", then yyyy年MM月dd日 09:05;
        // substring(10) keeps the space before the hour.
        String data1 = strdata.substring(0, strdata.length() - 3);
        String year = data1.substring(0, 4);
        String month = data1.substring(5, 7);
        String day = data1.substring(8, 10);
        String hSm = data1.substring(10);
        return year + "年" + month + "月" + day + "日" + hSm;
    }

    /**
     * 格式化时间
     *
     * @param flag    是否为昨日
     * @param strdata
     * @return
     */
    private String formatTimeType2(boolean flag, String strdata) {
        // 获取时分
        String time = strdata.substring(11, 16);
        // Characters 11 to 16 are HH:mm, so "... 09:05:30" gives "09:05"; when flag is true the
        // yesterday label is put in front.
        if (flag) {
            time = "昨日 " + time;
        }
        return time;
    }

    // 绑定数据
    private void BindingData(Communication_Resident obj, final int position) {
        // Set first because every branch below reads mCurObj; mLastObj is only moved forward at
        // the end, so during this call it still holds the previous row.
        mCurObj = obj;
        // Staff messages (isresident false) use the right-hand layout and resident messages use
        // the left-hand one.
        if (!obj.isresident) {
            RelativeLayout rl_left_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_communicate_right2, null);
            TextView tv_right_content = (TextView) rl_left_item.findViewById(R.id.tv_right_content);

            tv_right_content.setText(obj.message);

            TextView tv_right_time = (TextView) rl_left_item.findViewById(R.id.tv_right_time);
            // After a send, the last two list entries are compared. A gap under 300,000 ms hides
            // the time, so 10:00:00 and 10:04:59 (299,000 ms apart) show none. A larger gap shows
            // plain HH:mm without the yesterday check.
            if (isSend && mDatas.size() >= 2) {
                long st = realTime(mDatas.get(mDatas.size() - 1).time);
                long et = realTime(mDatas.get(mDatas.size() - 2).time);
                if (st - et < 5 * 60 * 1000) {
                    tv_right_time.setVisibility(View.GONE);
                } else {
                    tv_right_time.setVisibility(View.VISIBLE);
                    tv_right_time.setText(formatTimeType2(false, obj.time));
                }
            } else {
                // mDatas.size() >= 2
                if (mDatas.size() >= 2) {
                    // The first history row always shows its time, classified against the day
                    // boundaries below.
                    if (position == 0) {
                        tv_right_time.setVisibility(View.VISIBLE);
                        // 真实自己时间
                        long curRealTime = realTime(mCurObj.time);
                        // 判断是否是昨日以前
                        if (curRealTime < mYestodayCurrentTime) {
                            tv_right_time.setText(formatTimeType3(mCurObj.time));
                        } else if (mYestodayCurrentTime <= realTime(mCurObj.time) && realTime(mCurObj.time) < mToday0Time) {
                            tv_right_time.setText(formatTimeType2(true, mCurObj.time));
                        } else {
                            tv_right_time.setText(formatTimeType2(false, mCurObj.time));
                        }
                    } else {
                        // Rows after the first show a time only if they come at least 5 minutes
                        // after the previously bound message. Hub messages get position
                        // mDatas.size() − 1, so they reach this branch once the list holds two or
                        // more.
                        if (realTime(mCurObj.time) - realTime(mLastObj.time) < 5 * 60 * 1000) {
                            tv_right_time.setVisibility(View.GONE);
                        } else {
                            tv_right_time.setVisibility(View.VISIBLE);
                            // 真实自己时间
                            long curRealTime = realTime(mCurObj.time);
                            // 判断是否是昨日以前
                            if (curRealTime < mYestodayCurrentTime) {
                                tv_right_time.setText(formatTimeType3(mCurObj.time));
                            } else if (mYestodayCurrentTime <= realTime(mCurObj.time) && realTime(mCurObj.time) < mToday0Time) {
                                tv_right_time.setText(formatTimeType2(true, mCurObj.time));
                            } else {
                                tv_right_time.setText(formatTimeType2(false, mCurObj.time));
                            }
                        }
                    }

                }
                // mDatas.size() == 1
                else {

                    // 获取自己时间
                    String curTime = mCurObj.time;
                    // 真实自己时间
                    long curRealTime = realTime(curTime);

                    // 判断是否是昨日以前
                    if (curRealTime < mYestodayCurrentTime) {
                        tv_right_time.setText(formatTimeType3(curTime));
                    } else if (mYestodayCurrentTime <= realTime(curTime) && realTime(curTime) < mToday0Time) {
                        tv_right_time.setText(formatTimeType2(true, curTime));
                    } else {
                        tv_right_time.setText(formatTimeType2(false, curTime));
                    }
                }


            }
            // Rows are appended in binding order, so the on-screen order follows the order of
            // BindingData calls.
            ll_communicate.addView(rl_left_item);
        } else {
            RelativeLayout rl_left_item = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_communicate_left2, null);
            TextView tv_left_content = (TextView) rl_left_item.findViewById(R.id.tv_left_content);

            tv_left_content.setText(obj.message);

            TextView tv_left_time = (TextView) rl_left_item.findViewById(R.id.tv_left_time);

            // mDatas.size() >= 2
            if (mDatas.size() >= 2) {
                if (position == 0) {
                    tv_left_time.setVisibility(View.VISIBLE);
                    // 真实自己时间
                    long curRealTime = realTime(mCurObj.time);
                    // 判断是否是昨日以前
                    if (curRealTime < mYestodayCurrentTime) {
                        tv_left_time.setText(formatTimeType3(mCurObj.time));
                    } else if (mYestodayCurrentTime <= realTime(mCurObj.time) && realTime(mCurObj.time) < mToday0Time) {
                        tv_left_time.setText(formatTimeType2(true, mCurObj.time));
                    } else {
                        tv_left_time.setText(formatTimeType2(false, mCurObj.time));
                    }

                } else {
                    if (realTime(mCurObj.time) - realTime(mLastObj.time) < 5 * 60 * 1000) {
                        tv_left_time.setVisibility(View.GONE);
                    } else {
                        tv_left_time.setVisibility(View.VISIBLE);
                        // 真实自己时间
                        long curRealTime = realTime(mCurObj.time);
                        // 判断是否是昨日以前
                        if (curRealTime < mYestodayCurrentTime) {
                            tv_left_time.setText(formatTimeType3(mCurObj.time));
                        } else if (mYestodayCurrentTime <= realTime(mCurObj.time) && realTime(mCurObj.time) < mToday0Time) {
                            tv_left_time.setText(formatTimeType2(true, mCurObj.time));
                        } else {
                            tv_left_time.setText(formatTimeType2(false, mCurObj.time));
                        }
                    }
                }

            }
            // mDatas.size() == 1
            else {

                // 获取自己时间
                String curTime = mCurObj.time;
                // 真实自己时间
                long curRealTime = realTime(curTime);

                // 判断是否是昨日以前
                if (curRealTime < mYestodayCurrentTime) {
                    tv_left_time.setText(formatTimeType3(curTime));
                } else if (mYestodayCurrentTime <= realTime(curTime) && realTime(curTime) < mToday0Time) {
                    tv_left_time.setText(formatTimeType2(true, curTime));
                } else {
                    tv_left_time.setText(formatTimeType2(false, curTime));
                }
            }

            ll_communicate.addView(rl_left_item);
        }
        // Makes this message the comparison point for the next BindingData call.
        mLastObj = mCurObj;
        scrollToBottom(sv_communicate, ll_communicate);

    }

    /**
     * 滚动屏幕到最底部
     *
     * @param scroll
     * @param inner
     */
    private static void scrollToBottom(final ScrollView scroll, final View inner) {

        // Posting defers the scroll until the current work on this looper has finished instead of
        // scrolling immediately.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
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

    private HubConnection con = null;
    private IHubProxy hub = null;

    private void initSignalA() {
        // onResume builds a new long-polling connection when none is open, and onStop stops it.
        con = new HubConnection(mCustomerServices.getCommunicationUrl(), getApplication(), new LongPollingTransport()) {

            @Override
            public void OnError(Exception exception) {
            }

            @Override
            public void OnStateChanged(StateBase oldState, StateBase newState) {
                super.OnStateChanged(oldState, newState);
                // Each time the state becomes Connected, bindConnection is invoked with the
                // community id as its only argument; both of its callbacks only log.
                switch (newState.getState()) {
                    case Connected:
                        List<String> args = new ArrayList<String>(3);
                        args.add(mCommunityId);
                        hub.Invoke("bindConnection", args, new HubInvokeCallback() {

                            @Override
                            public void OnResult(boolean succeeded, String response) {
                                Log.i("iopiop", "bindConnection Succeed!");
                            }

                            @Override
                            public void OnError(Exception error) {
                                Log.i("iopiop", "bindConnection Error!");
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

        };

        try {
            // The proxy is created and both handlers registered before con.Start() at the end of
            // this method.
            hub = con.CreateHubProxy("chat");

            hub.On("AlertMessage", new HubOnDataCallback() {

                @Override
                public void OnReceived(JSONArray args) {
                    try {
                        // Server alerts are only logged from their first argument.
                        Log.i("Services Status", "Services AlertMessage:" + args.getString(0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            hub.On("sendMessage", new HubOnDataCallback() {

                @Override
                public void OnReceived(JSONArray args) {
                    try {
                        // The first argument is a JSON string with avatar, isresident, name,
                        // message and time. Boolean.valueOf yields true only for "true" in any
                        // letter case, so any other value binds the message as a staff row.
                        final JSONObject json = new JSONObject(args.getString(0));
                        final Communication_Resident obj;
                        obj = new Communication_Resident();
                        obj.avatar = json.getString("avatar");
                        obj.isresident = Boolean.valueOf(json.getString("isresident"));
                        obj.name = json.getString("name");
                        obj.message = json.getString("message");
                        obj.time = json.getString("time");
                        mDatas.add(obj);
                        // Appended and then bound as the newest row; a missing key or bad JSON
                        // throws before the add, so that message is skipped with a stack trace.
                        BindingData(obj, mDatas.size() - 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (OperationApplicationException e) {
            // If the proxy cannot be created, hub stays null and SendMessage returns without
            // sending.
            e.printStackTrace();
        }

        con.Start();// 开始连接
    }

    /**
     * 发送消息
     */
    private void SendMessage() {
        // Returns quietly before onResume has built the connection and after onStop has cleared
        // it.
        if (con == null || hub == null) {
            return;
        }

        // Positional arguments for the server method: community id, resident id, mSid, property
        // id, then the text.
        List<String> args = new ArrayList<>();
        args.add(mCommunityId);
        args.add(mResidentId);
        args.add(mSid);
        args.add(mPropertyId);
        args.add(etContent);
        if (Valid.isNotNullOrEmpty(etContent)) {
            hub.Invoke("sendMessage_Property", args, new HubInvokeCallback() {
                @Override
                public void OnResult(boolean succeeded, String response) {
                    Log.e("iopiop", "发送成功与否==" + succeeded + "\nresponse==" + response);
                    // On success, isSend switches the right-hand rows to the after-send timing
                    // rule and the soft keyboard is hidden.
                    if (succeeded) {
                        isSend = true;
                        InputMethodManager imm = (InputMethodManager) mEtContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(mEtContent.getApplicationWindowToken(), 0);
                        }
                    }
                }

                @Override
                public void OnError(Exception error) {
                    Log.e("iopiop", "发送错误：" + error.toString());
                    // The box was cleared on send: the text is put back to be sent again.
                    mEtContent.setText(etContent);
                    showTip("发送失败");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a second onResume from opening another connection while one exists.
        if (con == null) initSignalA();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing con makes the next onResume build a new connection and register the hub
        // handlers again.
        con.Stop();
        con = null;
        // mLastObj is kept: the rows stay, and a message after the restart is bound after them.
        mCurObj = null;
    }

}
