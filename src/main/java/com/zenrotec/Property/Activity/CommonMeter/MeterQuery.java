/*
 * Lets staff pick a community and then one of its common meter types before recording a reading.
 * Communities are fetched once at start when a connection is available. Each community result or
 * community choice sends a meter-type request, and that handler refills the second spinner. The
 * confirm button is enabled only when meter types came back. Choosing a type copies its name, last
 * reading, last date and id into fields. Confirm forwards these, with the community and staff ids,
 * to MeterQueryResult and closes this screen. A CommunityID extra, when present, preselects that
 * community.
 */
package com.zenrotec.Property.Activity.CommonMeter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Valid;
import com.zenrotec.business.Entities.CommonConsume;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Commonmeter_Service;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MeterQuery extends DefaultBaseActivity {

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private Spinner mSpSelectCommunity;
    private Spinner mSpSelectMeterType;
    private Button mBtnConfirm;
    private Commonmeter_Service mServices;
    private List<CommonConsume> mCommonConsumeTypeDatas;
    private ArrayAdapter<CommonConsume> mAdapterCommonConsume;
    private List<FeeQuery> mCommunityDatas;
    private ArrayAdapter<FeeQuery> mAdapterCommunity;
    /**
     * Set only by the community spinner listener, and only for entries with a non-empty id;
     * forwarded as CommunityId on confirm.
     */
    private String mCommunityId;

    /**
     * Snapshot of the selected meter type, filled by the type spinner listener and sent as extras
     * on confirm.
     */
    private String mConsumeId;
    private String mConsumeName;
    private String mConsumeLastRecord;
    private String mConsumeLastDate;
    private String mStaffId;
    /**
     * Position of the selected meter type; confirm reads this entry again to check its raw date.
     */
    private int mCurrentMeterIndex = 0;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_commonmeter_meterquery);
        mServices = new Commonmeter_Service(MeterQuery.this);
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTvTitle.setText(getString(R.string.commonmeter));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mBtnConfirm = (Button) findViewById(R.id.btn_commonmeter_confirm);
        // Stays disabled until a meter-type response with data arrives, so confirm cannot be
        // pressed before any type is loaded.
        mBtnConfirm.setEnabled(false);
        // Both spinners get their adapters before the community request goes out, because the
        // handlers fill the lists those adapters wrap.
        initCommunity();
        initCommonConsumeType();
        // Without a connection no request is sent and both spinners stay empty.
        if (iSInternetState) {
            mServices.getCommunityBySID(mTel, mToken, mSid, handlerCommunity);
        }
    }

    /**
     * 初始化公共表类型
     */
    private void initCommonConsumeType() {
        mSpSelectMeterType = (Spinner) findViewById(R.id.select_meterType);
        mCommonConsumeTypeDatas = new ArrayList<CommonConsume>();
        // The adapter wraps this list directly, so handlers change the list and then call
        // notifyDataSetChanged rather than setting a new adapter.
        mAdapterCommonConsume = new ArrayAdapter<CommonConsume>(MeterQuery.this, R.layout.dropdown_check_item, mCommonConsumeTypeDatas);
        mAdapterCommonConsume.setDropDownViewResource(R.layout.dropdown_item);
        mSpSelectMeterType.setAdapter(mAdapterCommonConsume);
        mSpSelectMeterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentMeterIndex = position;
                CommonConsume param = mCommonConsumeTypeDatas.get(position);
                mConsumeName = param.getName();
                mConsumeLastDate = param.getDate();
                mConsumeLastRecord = param.getLastData();
                mConsumeId = param.getId();
                // The staff id comes from the logged-in user's info, not from the meter entry, and
                // is read again on every type selection.
                mStaffId = UserInformation.getUserInfo().Id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initCommunity() {
        mSpSelectCommunity = (Spinner) findViewById(R.id.select_community);
        mCommunityDatas = new ArrayList<FeeQuery>();
        mAdapterCommunity = new ArrayAdapter<FeeQuery>(MeterQuery.this, R.layout.dropdown_check_item, mCommunityDatas);
        mAdapterCommunity.setDropDownViewResource(R.layout.dropdown_item);
        mSpSelectCommunity.setAdapter(mAdapterCommunity);
        mSpSelectCommunity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FeeQuery communityBaseInfo = mCommunityDatas.get(position);
                // Entries with an empty id are ignored: no meter-type request is sent and
                // mCommunityId keeps its earlier value.
                if (Valid.isNotNullOrEmpty(communityBaseInfo.Id)) {
                    mCommunityId = communityBaseInfo.Id;
                    mServices.getCommonMeterType(mTel, mToken, mCommunityId, handlerCommonConsumeType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_commonmeter_confirm:
                HashMap<String, String> info = new HashMap<>();
                info.put("ConsumeName", mConsumeName);
                // An empty last date is sent as "-1". MeterQueryResult reads that as no earlier
                // reading: it shows a blank date and compares against a fixed early date.
                if (mCommonConsumeTypeDatas.get(mCurrentMeterIndex).getDate().equals("")) {
                    info.put("ConsumeLastDate", "-1");//如果日期为空字符串
                } else {
                    info.put("ConsumeLastDate", mConsumeLastDate);
                }
                info.put("ConsumeLastRecord", mConsumeLastRecord);
                info.put("CommunityId", mCommunityId);
                info.put("StaffId", mStaffId);
                info.put("ConsumeId", mConsumeId);
                // The map entries travel as string extras, and MeterQueryResult reads them back
                // under these same keys.
                gotoActivityAndFinish(MeterQueryResult.class.getName(), info);
                break;
        }
    }

    /**
     * Receives the meter-type list for a community. A success with a null result means the
     * community has no common meters: the list is cleared, confirm is disabled and a tip is shown.
     */
    Handler handlerCommonConsumeType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mCommonConsumeTypeDatas.clear();
                    mBtnConfirm.setEnabled(msg.obj != null);
                    if (msg.obj != null) {
                        // Rebuilds the type spinner with a new list and adapter before filling it,
                        // so the addAll and notifyDataSetChanged that follow act on the new pair.
                        initCommonConsumeType();
                        mCommonConsumeTypeDatas.addAll((Collection<? extends CommonConsume>) msg.obj);
                    } else {
                        showTip(getString(R.string.no_commen_meter));
                    }
                    mAdapterCommonConsume.notifyDataSetChanged();
                    break;
                case BaseServices.DATA_FAILURE:
                // Server-side and transport failures show the same network tip and leave the
                // current list and button state as they were.
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network));
                    break;
            }
        }
    };

    /**
     * Receives the community list; non-success messages and null results are ignored, which leaves
     * the spinner empty.
     */
    Handler handlerCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BaseServices.DATA_SUCCESS) {
                if (msg.obj != null) {
                    mCommunityDatas.clear();
                    mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                    mAdapterCommunity.notifyDataSetChanged();
                    //未传入CommunityID时按第一个小区请求公共表类型
                    if (TextUtils.isEmpty(getIntent().getStringExtra("CommunityID"))) {
                        mServices.getCommonMeterType(mTel, mToken, mCommunityDatas.get(0).Id, handlerCommonConsumeType);
                    } else {
                        // This extra arrives from MeterQueryResult after a successful commit. The
                        // matching entry is selected in the spinner, and types are requested for
                        // this id even when no entry matches.
                        String communityId = getIntent().getStringExtra("CommunityID");
                        for (int i = 0; i < mCommunityDatas.size(); i++) {
                            if (communityId.equals(mCommunityDatas.get(i).Id)) {
                                mSpSelectCommunity.setSelection(i);
                                break;
                            }
                        }
                        mServices.getCommonMeterType(mTel, mToken, communityId, handlerCommonConsumeType);
                    }
                }
            }
        }
    };

}
