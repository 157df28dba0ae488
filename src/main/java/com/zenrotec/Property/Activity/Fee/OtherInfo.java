/*
 * Lists one category of a room's data handed over by FeeMain: parking spaces, vehicles or
 * residents, chosen by the integer "Status" extra. initView reads that code and the serialized
 * RoomInfoList, then initAdapter sets the title and binds a BaseListViewAdapter whose convert
 * fills each row from the matching list. Resident rows that have a phone number open the dialer
 * when tapped.
 */
package com.zenrotec.Property.Activity.Fee;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.Car;
import com.zenrotec.business.Entities.CarPort;
import com.zenrotec.business.Entities.RoomInfoList;
import com.zenrotec.business.Entities.residentInfo;

public class OtherInfo extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private ListView mLv;

    private BaseListViewAdapter mAdapter;
    private int mStatus;
    private RoomInfoList mRoomInfoList;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_fee_details_other);
        // Defaults to 0 when the extra is absent. Code 0, or any code other than 1 to 3, matches
        // no case, so the title keeps its layout text and the list gets no adapter.
        mStatus = getIntent().getIntExtra("Status", 0);
        // initAdapter dereferences this object for codes 1 to 3, so the caller must supply "Data"
        // whenever it sends one of those codes.
        mRoomInfoList = (RoomInfoList) getIntent().getSerializableExtra("Data");

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLv = (ListView) findViewById(R.id.lv_common_listview);
        initAdapter();
    }

    private void initAdapter() {
        switch (mStatus) {
            case 1:
                mTvTitle.setText("绑定的车位");
                // Each parking-space row shows the space number and, after a label prefix, its fee
                // start date.
                mAdapter = new BaseListViewAdapter<CarPort>(this, R.layout.list_item_carport, mRoomInfoList.CarPort) {
                    @Override
                    public void convert(BaseViewHolder holder, CarPort data) {
                        holder.setText(R.id.tv_parking_space_name, data.No);
                        holder.setText(R.id.tv_start_time, "开始计费日期：" + data.StartDate);
                    }
                };
                mLv.setAdapter(mAdapter);
                break;
            case 2://车辆信息
                mTvTitle.setText("车辆信息");
                mAdapter = new BaseListViewAdapter<Car>(this, R.layout.list_item_car, mRoomInfoList.Car) {
                    @Override
                    public void convert(BaseViewHolder holder, Car car) {
                        ImageView car_image = (ImageView) holder.getView(R.id.iv_car_type);
                        holder.setText(R.id.tv_car_type, car.VehicleType);
                        // Only the exact type "机动车" gets the jidongche icon; every other type,
                        // including an empty one, gets feijidongche.
                        if (car.VehicleType.equals("机动车")) {
                            car_image.setImageResource(R.mipmap.jidongche);
                        } else {
                            car_image.setImageResource(R.mipmap.feijidongche);
                        }
                        holder.setText(R.id.tv_car_no, car.CarNo);
                        holder.setText(R.id.tv_car_owner_name, "车主姓名：" + car.Contack);
                        holder.setText(R.id.tv_car_owner_tel, "联系电话：" + car.Mobile);
                    }
                };
                mLv.setAdapter(mAdapter);
                break;
            case 3://家庭成员
                mTvTitle.setText("家庭成员");
                mAdapter = new BaseListViewAdapter<residentInfo>(OtherInfo.this, R.layout.list_item_residentinfo, mRoomInfoList.residentInfo) {
                    @Override
                    public void convert(BaseViewHolder holder, final residentInfo residentInfo) {
                        final ImageView iv_tag = (ImageView) holder.getView(R.id.iv_tag);
                        View view = holder.getView(R.id.view_divider);
                        TextView tv_tel = (TextView) holder.getView(R.id.tv_tel);
                        holder.setText(R.id.tv_name, residentInfo.Name);
                        // The tap-to-dial listener is attached only when a phone number exists;
                        // otherwise a dash placeholder is shown.
                        if (TextUtils.isEmpty(residentInfo.Tel)) {
                            tv_tel.setText("联系电话：-");
                        } else {
                            tv_tel.setText("联系电话：" + residentInfo.Tel);
                            //打电话
                            tv_tel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // residentInfo is final so the listener can capture it;
                                    // ACTION_DIAL opens the dialer without placing the call.
                                    Intent intent = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + residentInfo.Tel));
                                    startActivity(intent);
                                }
                            });
                        }
                        // Types 0 and 1 pick their own icons; any other value falls through to
                        // zuhu.
                        if (residentInfo.type == 0) {
                            iv_tag.setImageResource(R.mipmap.yezhu);
                        } else if (residentInfo.type == 1) {
                            iv_tag.setImageResource(R.mipmap.jiashu);
                        } else {
                            iv_tag.setImageResource(R.mipmap.zuhu);
                        }
                        // The divider is hidden only on the last row; the else branch brings it
                        // back because ListView reuses row views for other positions.
                        if (holder.getPosition() == mRoomInfoList.residentInfo.size() - 1) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                };
                mLv.setAdapter(mAdapter);
                break;
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
        }
    }
}
