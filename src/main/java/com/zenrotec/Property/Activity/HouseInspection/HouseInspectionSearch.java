/*
 * Shows a searchable list of house inspection records and lets the user move a record through its
 * statuses. initView builds the views and the adapter over mInspectHouseDatas. That list is
 * shared: HandlerInspectHouseList refills it after every getRecordByStaffId reply, and the adapter
 * and item-click listener read it by position. A search, onRestart and each successful status
 * change all ask the service for records, and the replies come back on the main thread through the
 * handlers. The row buttons open a confirmation dialog that calls changeOrderStatus, and
 * HandlerChangeStatus then reloads the list.
 */
package com.zenrotec.Property.Activity.HouseInspection;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.InspectHouse;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InspectHouseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*
 * 功能：查询后的验房结果界面
*/
public class HouseInspectionSearch extends DefaultBaseActivity {

    private EditText mEtSearch;
    /**
     * Acts as both the cancel and the search button; the TextWatcher sets its label, and onClick
     * reads that label to choose between the two actions.
     */
    private TextView mTvCacel;
    private ListView mLvInspectHouseLists;
    /**
     * Shown in place of the list when a query returns no records.
     */
    private RelativeLayout mRlNoData; //无数据时，显示

    /**
     * Set only just before dialling, from the record whose button was tapped.
     */
    private String mOwnerTel;
    /**
     * Shared by getOldDate and the status dialog, so every date sent to the service uses the
     * pattern yyyy-MM-dd HH:mm:ss.
     */
    private SimpleDateFormat mFormat;
    private BaseListViewAdapter mInspectHouseAdapter;

    /**
     * Backing list handed to the adapter by reference, so handlers change it in place rather than
     * replacing it.
     */
    private List<InspectHouse> mInspectHouseDatas;//数据模型
    private InspectHouseServices mServices;


    /**
     * Receives the reply to getRecordByStaffId; a null obj on success is treated as an empty
     * result.
     */
    private Handler HandlerInspectHouseList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                        // Cleared before adding, so each reply replaces the rows instead of
                        // appending to the previous search.
                        mInspectHouseDatas.clear();
                        if (msg.obj != null) {
                            mInspectHouseDatas.addAll((Collection<InspectHouse>) msg.obj);
                        }
                        // With zero rows the ListView is hidden and the no-data layout shown, so
                        // the adapter is only notified when there is something to display.
                        if (mInspectHouseDatas.size() > 0) {
                            mRlNoData.setVisibility(View.GONE);
                            mLvInspectHouseLists.setVisibility(View.VISIBLE);
                            mInspectHouseAdapter.notifyDataSetChanged(); //更新数据
                        } else {
                            mRlNoData.setVisibility(View.VISIBLE);
                            mLvInspectHouseLists.setVisibility(View.GONE);
                        }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the reply to changeOrderStatus; every outcome shows obj as a tip.
     */
    private Handler HandlerChangeStatus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // After a change the list is reloaded with an empty search key and the full
                    // 0–3 status set, so it shows all records again rather than the last search
                    // result.
                    showTip(String.valueOf(msg.obj), 0);
                    //刷新列表数据
                    mServices.getRecordByStaffId(mTel, mToken, mSid, "0,1,2,3", "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
                    showTip(String.valueOf(msg.obj),0);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(String.valueOf(msg.obj),0);
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(String.valueOf(msg.obj),0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_house_inspection_search);
        mInspectHouseDatas = new ArrayList<>();
        mServices = new InspectHouseServices(this);
        // Locale.CHINA fixes the digits and separators regardless of the device language.
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        mEtSearch = (EditText) findViewById(R.id.et_inspect_house_search);
        mTvCacel = (TextView) findViewById(R.id.tv_cancel);
        mLvInspectHouseLists = (ListView) findViewById(R.id.lv_listview);
        mRlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

        // Typing "  " still counts as non-empty here, so the label becomes 搜索 even though the
        // trimmed search key sent in onClick is "".
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    mTvCacel.setText("搜索");
                } else {
                    mTvCacel.setText("取消");
                }
            }
        });
        // Must run after findViewById, since the adapter and listeners attach to
        // mLvInspectHouseLists.
        initSearchResult();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen directly before the event is passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            finish();
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化查询结果
     */
    private void initSearchResult() {

        // Each row shows room and community, owner and phone, and the first 16 characters of
        // Created, e.g. a value in the pattern yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm;
        // Created therefore needs at least 16 characters.
        mInspectHouseAdapter = new BaseListViewAdapter<InspectHouse>(HouseInspectionSearch.this, R.layout.list_item_house_inspection_status, mInspectHouseDatas) {
            @Override
            public void convert(BaseViewHolder holder, final InspectHouse inspectHouse) {
                final TextView tv_dial = (TextView) holder.getView(R.id.tv_inspect_house_dial_tel);
                final TextView tv_status = (TextView) holder.getView(R.id.tv_inspect_house_change_status);
                /** 房间 社区 */
                holder.setText(R.id.tv_inspect_house_community_name, inspectHouse.RoomAbb + " " + inspectHouse.CommunityName);
                /** 拼接字符串 业主姓名 电话 */
                holder.setText(R.id.tv_inspect_house_owner_name_tel, inspectHouse.ResidentName + " " + inspectHouse.Tel);
                /** 提交时间 */
                holder.setText(R.id.tv_inspect_house_commit_time, inspectHouse.Created.substring(0, 16));
                /** 异常项目 */
                holder.setText(R.id.tv_inspect_house_exception, inspectHouse.InspectionItem);
                /** 异常描述 */
                holder.setText(R.id.tv_inspect_house_exception_description, inspectHouse.Content);
                /** 根据状态性情不同操作 */
                switch (inspectHouse.Status) {
                    // Status 0 and 1 show the two action buttons and give them labels; the click
                    // listeners below switch on those labels, so the label text is what decides
                    // which action a tap performs.
                    case "0":
                        holder.setText(R.id.tv_inspect_house_order_status, "待处理");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FF4A90E2"));
                        holder.setBackgroundResouse(R.id.tv_inspect_house_dial_tel, HouseInspectionSearch.this.getResources().getDrawable(R.drawable.border7));
                        holder.setBackgroundResouse(R.id.tv_inspect_house_change_status, HouseInspectionSearch.this.getResources().getDrawable(R.drawable.border5));
                        // Views are set visible explicitly because a recycled row may have hidden
                        // them for a status 2 or 3 record.
                        holder.getView(R.id.rl).setVisibility(View.VISIBLE);
                        holder.getView(R.id.view).setVisibility(View.VISIBLE);
                        tv_dial.setText("联系业主");
                        tv_status.setText("更改为处理中");
                        break;
                    case "1":
                        holder.setText(R.id.tv_inspect_house_order_status, "处理中");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FFF5A623"));
                        holder.setBackgroundResouse(R.id.tv_inspect_house_dial_tel, HouseInspectionSearch.this.getResources().getDrawable(R.drawable.border10));
                        holder.setBackgroundResouse(R.id.tv_inspect_house_change_status, HouseInspectionSearch.this.getResources().getDrawable(R.drawable.border5));
                        holder.getView(R.id.rl).setVisibility(View.VISIBLE);
                        holder.getView(R.id.view).setVisibility(View.VISIBLE);
                        tv_dial.setText("更改为无效异常");
                        tv_status.setText("更改为已处理");
                        break;
                    case "2":
                        holder.setText(R.id.tv_inspect_house_order_status, "已处理");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FF1FB79F"));
                        // Handled (2) and invalid (3) records hide the button bar, so they cannot
                        // be changed from here.
                        holder.getView(R.id.rl).setVisibility(View.GONE);
                        holder.getView(R.id.view).setVisibility(View.GONE);
                        break;
                    case "3":
                        holder.setText(R.id.tv_inspect_house_order_status, "无效验房");
                        holder.setTextColor(R.id.tv_inspect_house_order_status, Color.parseColor("#FFFF4D4D"));
                        holder.getView(R.id.rl).setVisibility(View.GONE);
                        holder.getView(R.id.view).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                /** 点击事件 */
                tv_dial.setOnClickListener(new View.OnClickListener() {
                    // One button carries two actions: for status 0 it dials the owner, for status
                    // 1 it asks to mark the record invalid (status 3).
                    @Override
                    public void onClick(View v) {
                        switch (tv_dial.getText().toString()) {
                            case "联系业主":
                                // The owner's phone is only dialled; the service calls send the
                                // logged-in mTel.
                                mOwnerTel = inspectHouse.Tel;
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mOwnerTel)));
                                break;
                            case "更改为无效异常":
                                showAlertDialog(inspectHouse.Id, "3");
                                break;
                        }
                    }
                });


                tv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For status 0 the second button asks to move to 1 (in progress), for
                        // status 1 to 2 (handled).
                        switch (tv_status.getText().toString()) {
                            case "更改为处理中":
                                showAlertDialog(inspectHouse.Id, "1");
                                break;
                            case "更改为已处理":
                                showAlertDialog(inspectHouse.Id, "2");
                                break;
                        }
                    }
                });
            }
        };
        // The adapter already exists here, so later notifyDataSetChanged calls in the handler
        // refer to it.
        mLvInspectHouseLists.setAdapter(mInspectHouseAdapter);

        // Position indexes straight into mInspectHouseDatas, which matches the rows because the
        // adapter was built on the same list.
        mLvInspectHouseLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> params = new HashMap<>();
                // The details screen receives the record Id under the key "UUID", and its community.
                params.put("UUID", mInspectHouseDatas.get(position).Id);
                params.put("CommunityName", mInspectHouseDatas.get(position).CommunityName);
                gotoActivity(HouseInspectionDetails.class.getName(), params);
            }
        });
    }

    @Override
    public void initEvent() {
        // The activity itself is the click listener, so taps on the label reach onClick below.
        mTvCacel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The label, not the text field, decides the action: 取消 closes the screen,
                // anything else runs a search.
                if (mTvCacel.getText().toString().trim().equals("取消")) {
                    finish();
                } else {
                    // With no connection the tap does nothing, and the list keeps its current
                    // rows.
                    if (iSInternetState){
                        String SearchKey = mEtSearch.getText().toString().trim();
                        // Searches from 10000 days ago up to now over statuses 0–3; this call
                        // passes "10" as its ninth argument where the reloads pass "12".
                        mServices.getRecordByStaffId(mTel, mToken, mSid, "0,1,2,3", SearchKey, getOldDate(-10000), getOldDate(0), "", "10", HandlerInspectHouseList);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, e.g. from the details screen or the dialer, so status
        // changes made there are shown.
        if (iSInternetState){
            mServices.getRecordByStaffId(mTel, mToken, mSid, "0,1,2,3", "", getOldDate(-10000), getOldDate(0), "", "12", HandlerInspectHouseList);
        }
    }

    /**
     * 显示Dialog
     */
    private void showAlertDialog(final String orderid, final String status) {
        // orderid and status are final so the confirm listener can send them after the dialog
        // closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_inspection_house_change_status, null);
        builder.setView(viewDialog);
        // Neither the back key nor an outside touch closes the dialog; only its two buttons do.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView mTvCancel = (TextView) viewDialog.findViewById(R.id.tv_cancel);
        TextView mTvAddDesc = (TextView) viewDialog.findViewById(R.id.tv_add_desc);
        final EditText mEtDesc = (EditText) viewDialog.findViewById(R.id.et_desc);
        //取消
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        //确认
        mTvAddDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random UUID with the dashes removed gives a new 32-character hex id for this
                // change record.
                String recordId = UUID.randomUUID().toString().replace("-","");
                String CreateTime = mFormat.format(new Date());
                String Description = mEtDesc.getText().toString();
                // mTel is passed twice, in the first and eighth positions; Description may be
                // empty. The dialog closes at once without waiting for the reply, which arrives on
                // HandlerChangeStatus.
                mServices.changeOrderStatus(mTel,mToken,recordId,orderid,CreateTime,mSid,mSname,mTel,Description,status,HandlerChangeStatus);
                dialog.cancel();
            }
        });
    }

    /**
     * 获取相对今天偏移指定天数的时间
     *
     * @param type 偏移天数
     * @return 格式化后的时间
     */
    public String getOldDate(int type) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The calendar is lenient by default, so an out-of-range day rolls over: on the 15th, type
        // -10000 sets day -9985, which normalises to about 27 years earlier, and type 0 gives now.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + type);//今天+type天
        Date date1 = null;
        try {
            // Formatting and then parsing again drops the milliseconds; the returned string is the
            // same either way, in mFormat's pattern.
            date1 = mFormat.parse(mFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mFormat.format(date1);
    }
}
