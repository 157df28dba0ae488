/*
 * Shows one room's details and its unpaid fee total, and opens lists of parking spaces, vehicles,
 * residents or fee items. initView reads the house ID, name and community ID from the starting
 * intent and starts two requests through Fee_Services. HandlerGetRoomInfo fills the room fields
 * and HandlerGetFeeInfo sums the unpaid amounts. Each handler switches its own retry labels on or
 * off, and the fee retry label's visibility together with mRoomInfoList decides whether the list
 * screens may open. Both handlers share the mIndex response counter, which decides when the
 * loading indicator closes.
 */
package com.zenrotec.Property.Activity.Fee;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.AppFee;
import com.zenrotec.business.Entities.RoomInfoList;
import com.zenrotec.business.Entities.roomInfo;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Fee_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FeeMain extends DefaultBaseActivity
{
    // 返回、拨打电话
    private ImageButton mIBtnBack,mIBtnCall;
    // 标题、业主姓名、电话、费用
    private TextView mTvTitle,mTvRoomNo, mTvOwnerName, mTvOwnerTel, mTvFeeToatal, mTvFeeToatalTAG;
    // 车位信息、车辆信息、成员信息数量
    private TextView mTvCwCountTAG, mTvCwCount, mTvCyCountTAG, mTvCyCount, mTvClCountTAG, mTvClCount;
    // 车位、车辆、成员信息、费用明细
    private TextView mTvRetyrLoad1, mTvRetyrLoad2, mTvRetyrLoad3, mTvRetyrLoad4;

    // 布局控件
    private RelativeLayout mRe1,mRe2,mRe3,mRe4;
    // 户型、建筑面积、交房情况、实用面积、是否控制、地下室面积、计费面积、隶属单位
    private TextView mTvHX,mTvJZMJ,mTvJFQK,mTvSYMJ,mTvSFKZ,mTvDXSMJ,mTvJFMJ,mTvLSDW;
    // 备注1、2、3、4、5
    private TextView mTvRemark1,mTvRemark2,mTvRemark3,mTvRemark4,mTvRemark5;
    // 起始计费时间
    private TextView mTvStartFeeTime;

    // 房间ID、房间名字、小区ID
    private String mHouseId, mHouseName, mCommunityId;

    // 费用集合
    private DecimalFormat mDecimalFormat;
    /**
     * Holds the last successful fee response; it is cleared and refilled on each success, so a
     * retry never adds the same items twice.
     */
    private List<AppFee> mFeeLists;
    /**
     * Stays null until the first successful room-info response, and toNextPage checks it before
     * opening OtherInfo; a later failure leaves any earlier value in place.
     */
    private RoomInfoList mRoomInfoList;

    // 服务层对象
    private Fee_Services mServices;

    // 计数
    int mIndex = 0;

    // 初始化VIEW
    @Override
    public void initView()
    {
        setContentView(R.layout.module_activity_fee_details_results);
        // These three extras are read once here; mHouseId keys both requests, and all three are
        // passed on to FeeLists.
        mHouseId = getIntent().getStringExtra("HouseID");
        mHouseName = getIntent().getStringExtra("HouseName");
        mCommunityId = getIntent().getStringExtra("CID");

        mFeeLists = new ArrayList<>();
        mServices = new Fee_Services(FeeMain.this);
        // Locale.US symbols force a dot decimal separator, so text from this format can go back
        // through Double.parseDouble in plus and onClick; with a comma locale, "12,50" would not
        // parse.
        mDecimalFormat=new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvRoomNo = (TextView) findViewById(R.id.tv_room_no);
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvOwnerTel = (TextView) findViewById(R.id.tv_owner_tel);
        mTvCwCount = (TextView) findViewById(R.id.tv_chewei_count);
        mTvCwCountTAG = (TextView) findViewById(R.id.tv_chewei_count_tag);
        mTvClCount = (TextView) findViewById(R.id.tv_cheliang_count);
        mTvClCountTAG = (TextView) findViewById(R.id.tv_cheliang_count_tag);
        mTvCyCount = (TextView) findViewById(R.id.tv_chengyuan_count);
        mTvCyCountTAG = (TextView) findViewById(R.id.tv_chengyuan_count_tag);
        mTvFeeToatal = (TextView) findViewById(R.id.tv_fee_total);
        mTvFeeToatalTAG = (TextView) findViewById(R.id.tv_fee_total_tag);

        mTvRetyrLoad1 = (TextView) findViewById(R.id.tv_retry_load1);
        mTvRetyrLoad2 = (TextView) findViewById(R.id.tv_retry_load2);
        mTvRetyrLoad3 = (TextView) findViewById(R.id.tv_retry_load3);
        mTvRetyrLoad4 = (TextView) findViewById(R.id.tv_retry_load4);

        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mIBtnCall = (ImageButton) findViewById(R.id.header_edit);
        // The header's edit button is reused as the call-owner button by swapping its icon.
        mIBtnCall.setVisibility(View.VISIBLE);
        mIBtnCall.setImageResource(R.mipmap.tel_white);

        // 布局控件
        mRe1=(RelativeLayout)findViewById(R.id.rl1);
        mRe2=(RelativeLayout)findViewById(R.id.rl2);
        mRe3=(RelativeLayout)findViewById(R.id.rl3);
        mRe4=(RelativeLayout)findViewById(R.id.rl4);

        // 户型、建筑面积、交房情况、实用面积、是否控制、地下室面积、计费面积、隶属单位
        mTvHX=(TextView)findViewById(R.id.tv_huxing);
        mTvJFMJ=(TextView)findViewById(R.id.tv_jifeimianji);
        mTvJFQK=(TextView)findViewById(R.id.tv_jiaofangqingkuang);
        mTvSFKZ=(TextView)findViewById(R.id.tv_shifoukongzhi);
        mTvJZMJ=(TextView)findViewById(R.id.tv_jianzhumianji);
        mTvSYMJ=(TextView)findViewById(R.id.tv_shiyongmianji);
        mTvDXSMJ=(TextView)findViewById(R.id.tv_dixiashimianji);
        mTvStartFeeTime=(TextView)findViewById(R.id.tv_start_time);
        mTvLSDW=(TextView)findViewById(R.id.tv_lishudanwei);

        // 备注1、2、3、4、5
        mTvRemark1=(TextView)findViewById(R.id.tv_remark1);
        mTvRemark2=(TextView)findViewById(R.id.tv_remark2);
        mTvRemark3=(TextView)findViewById(R.id.tv_remark3);
        mTvRemark4=(TextView)findViewById(R.id.tv_remark4);
        mTvRemark5=(TextView)findViewById(R.id.tv_remark5);

        mTvTitle.setText("详情");

        // 从服务端获取DATA
        obtainData(true,true);
    }

    // 从服务端获取DATA
    private void obtainData(boolean room, boolean fee)
    {
        // When iSInternetState is false nothing is requested and no loading indicator appears, so
        // the retry labels stay as they were.
        if (iSInternetState)
        {
            showLoading();
            if (room)
            {
                mServices.getRoomInfo(mTel, mToken, mHouseId, HandlerGetRoomInfo);
            }
            if (fee)
            {
                mServices.getFeeByRoomID(mTel, mToken, mHouseId, "0", "0", HandlerGetFeeInfo);
            }
        }
    }

    // 初始化事件
    @Override
    public void initEvent()
    {
        mRe1.setOnClickListener(this);
        mRe2.setOnClickListener(this);
        mRe3.setOnClickListener(this);
        mRe4.setOnClickListener(this);
        mIBtnCall.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mTvRetyrLoad1.setOnClickListener(this);
        mTvRetyrLoad2.setOnClickListener(this);
        mTvRetyrLoad3.setOnClickListener(this);
        mTvRetyrLoad4.setOnClickListener(this);
        mTvCwCountTAG.setOnClickListener(this);
        mTvCyCountTAG.setOnClickListener(this);
        mTvClCountTAG.setOnClickListener(this);
    }

    // 监听事件
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.header_edit:
                // The number is read back from the label, so the check compares against the exact
                // placeholder text the room handler writes when the owner has no phone.
                String tel = mTvOwnerTel.getText().toString();
                if (tel.equals("业主电话：-"))
                {
                    showTip("当前业主未录入电话");
                    return;
                }
                // 去掉显示用的前缀，只拨号码
                Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + tel.replace("业主电话：", "")));
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(intent);
                break;
            // Retry labels 1 to 3 all belong to the room-info request, so each reloads only room
            // data; label 4 reloads only fees.
            case R.id.tv_retry_load1:
                obtainData(true, false);
                break;
            case R.id.tv_retry_load2:
                obtainData(true, false);
                break;
            case R.id.tv_retry_load3:
                obtainData(true, false);
                break;
            case R.id.tv_retry_load4:
                obtainData(false, true);
                break;
            case R.id.rl1:
            case R.id.rl2:
            case R.id.rl3:
                // Maps the three summary rows to the OtherInfo status codes: 1 parking spaces, 2
                // vehicles, 3 residents, the same codes the tag labels use below.
                int MFlag=1;
                switch (v.getId())
                {
                    case R.id.rl1:
                        MFlag=1;
                        break;
                    case R.id.rl2:
                        MFlag=2;
                        break;
                    case R.id.rl3:
                        MFlag=3;
                        break;
                }
                toNextPage(MFlag);
                break;
            case R.id.rl4:
                // A visible fee retry label means the last fee request failed, so the total label
                // holds no number to pass on.
                if (mTvRetyrLoad4.getVisibility() == View.VISIBLE)
                {
                    return;
                }
                // The displayed total is parsed back into a double for FeeLists; mDecimalFormat
                // wrote it, so a total of 1234.5 shows as "1234.50" and parses back to 1234.5.
                startActivity(new Intent(FeeMain.this, FeeLists.class).putExtra("HouseID",mHouseId)
                        .putExtra("HouseName",mHouseName).putExtra("CID",mCommunityId)
                        .putExtra("FeeCount",Double.parseDouble(mTvFeeToatal.getText().toString())));
                break;
            case R.id.tv_chewei_count_tag:
            case R.id.tv_cheliang_count_tag:
            case R.id.tv_chengyuan_count_tag:
                int flag=1;
                switch (v.getId())
                {
                    case R.id.tv_chewei_count_tag:
                        flag=1;
                        break;
                    case R.id.tv_cheliang_count_tag:
                        flag=2;
                        break;
                    case R.id.tv_chengyuan_count_tag:
                        flag=3;
                        break;
                }
                toNextPage(flag);
                break;
        }
    }

    // 进入下一界面
    private void toNextPage(int Flag)
    {
        // The fee retry label gates these pages too, so while the fee request is in a failed state
        // none of the three lists opens.
        if (mTvRetyrLoad4.getVisibility() == View.VISIBLE)
        {
            return;
        }
        // 房间信息尚未加载成功
        if (mRoomInfoList == null)
        {
            return;
        }
        // An empty list is recognised by its string form "[]"; a non-empty one goes on to
        // OtherInfo along with the whole mRoomInfoList and the flag as "Status".
        if (Flag==1&&mRoomInfoList.CarPort.toString().equals("[]"))
        {
            showTip("暂无车位信息");
            return;
        }
        if (Flag==2&&mRoomInfoList.Car.toString().equals("[]"))
        {
            showTip("暂无车辆信息");
            return;
        }
        if (Flag==3&&mRoomInfoList.residentInfo.toString().equals("[]"))
        {
            showTip("暂无人员信息");
            return;
        }
        // mRoomInfoList travels as an intent extra, which OtherInfo reads back with
        // getSerializableExtra.
        startActivity(new Intent(FeeMain.this, OtherInfo.class).putExtra("Data", mRoomInfoList).putExtra("Status",Flag));
    }

    // 计算费用
    private double plus(double total, double feeItem)
    {
        // Rounds each running sum to two decimals by formatting and reparsing, so float drift does
        // not build up: 0.1 + 0.2 gives 0.30000000000000004, formats to "0.30" and returns 0.3.
        return Double.parseDouble(mDecimalFormat.format(total+feeItem));
    }

    /**
     * A Handler made without a Looper binds to the thread that creates the activity, so these view
     * updates run on the main thread.
     */
    Handler HandlerGetRoomInfo = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // mIndex is shared with HandlerGetFeeInfo and never reset. The first response leaves
            // it at 1 and the second closes loading. After that, each retry response closes
            // loading on its own.
            mIndex++;
            if (mIndex >= 2)
            {
                closeLoading();
            }
            switch (msg.what)
            {
                case BaseServices.DATA_SUCCESS://成功
                    mRoomInfoList = (RoomInfoList) msg.obj;

                    // Success brings back the count views and hides all three retry labels,
                    // undoing an earlier failure state.
                    mTvCyCount.setVisibility(View.VISIBLE);
                    mTvClCount.setVisibility(View.VISIBLE);
                    mTvCwCount.setVisibility(View.VISIBLE);
                    mTvRetyrLoad1.setVisibility(View.GONE);
                    mTvRetyrLoad2.setVisibility(View.GONE);
                    mTvRetyrLoad3.setVisibility(View.GONE);

                    // 房间编号
                    if (TextUtils.isEmpty(mRoomInfoList.Abbreviation))
                    {
                        mTvRoomNo.setText("-");
                    } else
                    {
                        mTvRoomNo.setText(mRoomInfoList.Abbreviation);
                    }

                    // 业主姓名
                    if (TextUtils.isEmpty(mRoomInfoList.OwnerName))
                    {
                        mTvOwnerName.setText("业主姓名：-");
                    } else
                    {
                        mTvOwnerName.setText("业主姓名：" + mRoomInfoList.OwnerName);
                    }

                    // 业主电话
                    if (TextUtils.isEmpty(mRoomInfoList.OwnerTel))
                    {
                        mTvOwnerTel.setText("业主电话：-");
                    } else
                    {
                        mTvOwnerTel.setText("业主电话：" + mRoomInfoList.OwnerTel);
                    }

                    // 车位数、车辆数、成员数
                    if (mRoomInfoList.CarPort.toString().equals("[]"))
                    {
                        mTvCwCount.setText("0");
                    } else
                    {
                        mTvCwCount.setText(mRoomInfoList.CarPort.size()+"");
                    }
                    if (mRoomInfoList.Car.toString().equals("[]"))
                    {
                        mTvClCount.setText("0");
                    } else
                    {
                        mTvClCount.setText(mRoomInfoList.Car.size()+"");
                    }
                    if (mRoomInfoList.residentInfo.toString().equals("[]"))
                    {
                        mTvCyCount.setText("0");
                    } else
                    {
                        mTvCyCount.setText(mRoomInfoList.residentInfo.size()+"");
                    }

                    // 房间信息
                    roomInfo roomInfo = mRoomInfoList.roomInfo;
                    // 户型、建筑面积、交房情况、实用面积、是否控制、地下室面积、计费面积、隶属单位
                     if (TextUtils.isEmpty(roomInfo.RoomType))
                     {
                         mTvHX.setText("-");
                     }else
                     {
                         mTvHX.setText(roomInfo.RoomType);
                     }
                     if (TextUtils.isEmpty(roomInfo.ChargeArea))
                     {
                         mTvJFMJ.setText("-");
                     }else
                     {
                         mTvJFMJ.setText(roomInfo.ChargeArea+"m\u00b2");
                     }
                     // Only the exact value "否" shows "未交房"; any other value, including null or
                     // empty, shows "已交房".
                     mTvJFQK.setText("否".equals(roomInfo.UseState)?"未交房":"已交房");
                     // RoomStatus is shown as received, with no "-" fallback.
                     mTvSFKZ.setText(roomInfo.RoomStatus);
                    if (TextUtils.isEmpty(roomInfo.BuildArea))
                    {
                        mTvJZMJ.setText("-");
                    }
                    else
                    {
                        mTvJZMJ.setText(roomInfo.BuildArea+"m\u00b2");
                    }
                    if (TextUtils.isEmpty(roomInfo.UserableArea))
                    {
                        mTvSYMJ.setText("-");
                    }else
                    {
                        mTvSYMJ.setText(roomInfo.UserableArea+"m\u00b2");
                    }
                    if (TextUtils.isEmpty(roomInfo.BasementArea))
                    {
                        mTvDXSMJ.setText("-");
                    }else
                    {
                        mTvDXSMJ.setText(roomInfo.BasementArea+"m\u00b2");
                    }
                    if (TextUtils.isEmpty(roomInfo.StartDate))
                    {
                        mTvStartFeeTime.setText("-");
                    }
                    else
                    {
                        mTvStartFeeTime.setText(roomInfo.StartDate);
                    }
                    if (TextUtils.isEmpty(roomInfo.SubordinateUnit))
                    {
                        mTvLSDW.setText("-");
                    }
                    else
                    {
                        mTvLSDW.setText(roomInfo.SubordinateUnit);
                    }
                    // 备注1、2、3、4、5
                    if (TextUtils.isEmpty(roomInfo.MemoOne))
                    {
                        mTvRemark1.setText("-");
                    }
                    else
                    {
                        mTvRemark1.setText(roomInfo.MemoOne);
                    }
                    if (TextUtils.isEmpty(roomInfo.MemoTwo))
                    {
                        mTvRemark2.setText("-");
                    }
                    else
                    {
                        mTvRemark2.setText(roomInfo.MemoTwo);
                    }
                    if (TextUtils.isEmpty(roomInfo.MemoThree))
                    {
                        mTvRemark3.setText("-");
                    }
                    else
                    {
                        mTvRemark3.setText(roomInfo.MemoThree);
                    }
                    if (TextUtils.isEmpty(roomInfo.MemoFour))
                    {
                        mTvRemark4.setText("-");
                    }
                    else
                    {
                        mTvRemark4.setText(roomInfo.MemoFour);
                    }
                    if (TextUtils.isEmpty(roomInfo.MemoFive))
                    {
                        mTvRemark5.setText("-");
                    }
                    else
                    {
                        mTvRemark5.setText(roomInfo.MemoFive);
                    }
                    break;
                case BaseServices.DATA_FAILURE://失败
                // Service-level and HTTP failures are handled alike: the counts are hidden and the
                // three retry labels shown, while mRoomInfoList from any earlier success is left
                // untouched.
                case AsyncHttpClient.REQUEST_FAILURE://失败
                    mTvCyCount.setVisibility(View.GONE);
                    mTvClCount.setVisibility(View.GONE);
                    mTvCwCount.setVisibility(View.GONE);
                    mTvRetyrLoad1.setVisibility(View.VISIBLE);
                    mTvRetyrLoad2.setVisibility(View.VISIBLE);
                    mTvRetyrLoad3.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler HandlerGetFeeInfo = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mIndex++;
            if (mIndex >= 2)
            {
                closeLoading();
            }
            switch (msg.what)
            {
                case BaseServices.DATA_SUCCESS://成功
                    // Hiding this label is what lets the rl4 row and the OtherInfo pages open
                    // again.
                    mTvRetyrLoad4.setVisibility(View.GONE);
                    mTvFeeToatal.setVisibility(View.VISIBLE);
                    mTvFeeToatalTAG.setVisibility(View.VISIBLE);
                    if (msg.obj != null) {
                        mFeeLists.clear();
                        // msg.obj is cast without a check, so the service must deliver a
                        // collection of AppFee on success.
                        mFeeLists.addAll((Collection<? extends AppFee>) msg.obj);
                        double ItemFee = 0.0;
                        for (AppFee appFee : mFeeLists)
                        {
                            // Summing SumUnPaid through plus keeps every intermediate total at two
                            // decimals; with no items the loop is skipped and 0.0 prints as
                            // "0.00".
                            ItemFee=plus(ItemFee,appFee.SumUnPaid);
                        }
                        mTvFeeToatal.setText(mDecimalFormat.format(ItemFee));
                    }
                    else
                    {
                        mTvFeeToatal.setText("0.00");
                    }
                    break;
                case BaseServices.DATA_FAILURE://失败
                case AsyncHttpClient.REQUEST_FAILURE://失败
                    mTvFeeToatal.setVisibility(View.GONE);
                    mTvFeeToatalTAG.setVisibility(View.GONE);
                    // Showing this label blocks the rl4 row and toNextPage until a fee retry
                    // succeeds.
                    mTvRetyrLoad4.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
