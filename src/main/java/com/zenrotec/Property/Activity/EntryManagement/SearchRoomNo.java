/*
 * Lets the user narrow a community, building, unit and room down through bottom popup lists, then
 * loads the people registered to the chosen room and opens RoomPersonInfos with them. On start one
 * request fetches the community list, and each success handler starts the next level's request
 * (community, building, unit, room), so a single chain fills every field. The chosen ids and names
 * are kept in UserInformation, so an earlier choice is restored on entry and cleared by the back
 * button. mDatas is shared between the adapter and the item-click listener, so a clicked position
 * is always read from the list of the popup built last.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.PersonInfosOfRoom;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.FaceServices;
import com.zenrotec.business.Services.OutInServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 查询房号
 *
 */
public class SearchRoomNo extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
    /**
     * Built anew each time a list is opened while no popup is showing; a click on a row while one
     * is showing only closes it.
     */
    private PopupWindow mPopup;
    private ListView mLv;
    private SimAdapter mAdapter;
    //小区
    private RelativeLayout mReCommunityName;
    private TextView mTvCommunityName;
    //楼栋
    private RelativeLayout mReBuildingName;
    private TextView mTvBuildingName;
    //单元
    private RelativeLayout mReUnitName;
    private TextView mTvUnitName;
    //房号
    private RelativeLayout mReRoomName;
    private TextView mTvRoomName;
    //查询按钮
    private Button mBtnSearch;

    /**
     * Set only by the SimAdapter constructor. It is the list the latest popup shows, and item
     * clicks look up their position in it.
     */
    private List<FeeQuery> mDatas;
    /**
     * Each level list is cleared and refilled in place by its handler, so an adapter built from it
     * sees the same instance.
     */
    private List<FeeQuery> mRoomDatas;
    private List<FeeQuery> mUnitDatas;
    private List<FeeQuery> mBuildingDatas;
    private List<FeeQuery> mCommunityDatas;
    /**
     * Filled from the person request and handed whole to the next screen as a Serializable extra.
     */
    private List<PersonInfosOfRoom> mPersonDatas;

    /**
     * Set by the room handler or by a pick from the room list. The search button sends whatever
     * value it holds at that moment.
     */
    private String mCurrentRoomId;
    private String mCurrentRoomName;
    private String mCurrentCommunityId;
    private String mCurrentCommunityName;

    private OutInServices mServices;

    private ImageButton mIBtnBack;
    /**
     * Stays true until the user picks a community, building or unit from a popup. While true, the
     * building, unit and room handlers keep saved UserInformation choices. Once false, they fall
     * back to the first item of each newly loaded list.
     */
    private boolean isFirst = true;
    /**
     * Read from the "FaceInfo" extra. It decides which first request is sent and is passed on
     * unchanged to RoomPersonInfos.
     */
    private String mFaceInfo;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_searchroom);
        Intent intent = getIntent();
        mFaceInfo = intent.getStringExtra("FaceInfo");
        mRoomDatas = new ArrayList<>();
        mUnitDatas = new ArrayList<>();
        mPersonDatas = new ArrayList<>();
        mBuildingDatas = new ArrayList<>();
        mCommunityDatas = new ArrayList<>();
        FaceServices faceServices = new FaceServices(this);
        mServices = new OutInServices(this);
        ((TextView) findViewById(R.id.header_title)).setText("查询房号");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvCommunityName = (TextView) findViewById(R.id.tv_community_name);
        mTvBuildingName = (TextView) findViewById(R.id.tv_building_name);
        mTvUnitName = (TextView) findViewById(R.id.tv_unit_name);
        mTvRoomName = (TextView) findViewById(R.id.tv_room_name);
        mReCommunityName = (RelativeLayout) findViewById(R.id.rl_community_name);
        mReBuildingName = (RelativeLayout) findViewById(R.id.rl_building_name);
        mReUnitName = (RelativeLayout) findViewById(R.id.rl_unit_name);
        mReRoomName = (RelativeLayout) findViewById(R.id.rl_room_name);
        mBtnSearch = (Button) findViewById(R.id.btn_search);
        // With no connection no request is sent, so every list stays empty and the popups open
        // with no rows.
        if (iSInternetState) {
            showLoading();
            // Both branches report to Handler_GetCommunity, so the result of isOpenFace is read as
            // a community list just like getCommunityBySid's.
            if (TextUtils.isEmpty(mFaceInfo)) {
                mServices.getCommunityBySid(mTel, mToken, mSid, Handler_GetCommunity);
            } else {
                faceServices.isOpenFace(mTel, mToken, mSid, Handler_GetCommunity);
            }
        }
    }

    /**
     * Each clickable view routes to onClick, which dispatches on the view id.
     */
    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mReRoomName.setOnClickListener(this);
        mReUnitName.setOnClickListener(this);
        mReBuildingName.setOnClickListener(this);
        mReCommunityName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                // Wipes the saved selection at every level, so the next visit starts from the
                // first community instead of restoring these choices.
                UserInformation.setCommunityId("");
                UserInformation.setCommunityName("");
                UserInformation.setBuildingId("");
                UserInformation.setBuildingName("");
                UserInformation.setUnitId("");
                UserInformation.setUnitName("");
                UserInformation.setRoomName("");
                UserInformation.setRoomId("");
                finish();
                break;
            case R.id.btn_search:
                showLoading();
                // The loading indicator opened here is closed by Handler_GetPersonInfoOfRoom
                // whatever the outcome.
                mServices.getPersonInfosByRoomId(mTel, mToken, mCurrentRoomId, Handler_GetPersonInfoOfRoom);
                break;
            case R.id.rl_room_name:
                // The number picks the level: 0 community, 1 building, 2 unit, 3 room.
                // selectHouseInfo and initListener both switch on it.
                selectHouseInfo(v, 3, "选择房号");
                break;
            case R.id.rl_unit_name:
                selectHouseInfo(v, 2, "选择单元");
                break;
            case R.id.rl_building_name:
                selectHouseInfo(v, 1, "选择楼栋");
                break;
            case R.id.rl_community_name:
                selectHouseInfo(v, 0, "选择小区");
                break;
        }
    }

    /**
     * Builds a fresh list view and adapter for the requested level, then shows them in a popup
     * anchored to the bottom of the screen.
     */
    private void selectHouseInfo(View v, int type, String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_houseinfo, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        mLv = (ListView) view.findViewById(R.id.lv_listview);
        tvTitle.setText(title);
        switch (type) {
            case 0:
                // Building the adapter also points mDatas at this list. That happens before the
                // showing check below, so even a click that only closes the popup swaps mDatas.
                mAdapter = new SimAdapter(mCommunityDatas);
                break;
            case 1:
                mAdapter = new SimAdapter(mBuildingDatas);
                break;
            case 2:
                mAdapter = new SimAdapter(mUnitDatas);
                break;
            case 3:
                mAdapter = new SimAdapter(mRoomDatas);
                break;
        }
        mLv.setAdapter(mAdapter);
        // A second click while a popup is open just closes it. The popup built here, with its
        // list, is discarded unshown.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        } else {
            mPopup = new PopupWindow();
            mPopup.setContentView(view);
            mPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopup.setAnimationStyle(R.style.PopupWindow1);
            mPopup.setFocusable(true);
            mPopup.setTouchable(true);
            // A background drawable together with outside touchability lets a touch outside the
            // popup close it, which then runs onDismiss.
            mPopup.setBackgroundDrawable(new ColorDrawable());
            mPopup.setOutsideTouchable(true);
            mPopup.setOnDismissListener(this);
            // Sets the activity window to half opacity while the popup is up. onDismiss sets it
            // back to 1.
            resetBackground(0.5f);
            // The listener is bound to the level, so a row click updates the right field and
            // starts the matching next request.
            initListener(type);
            mPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    public void onDismiss() {
        resetBackground(1f);
    }

    /**
     * Community, building and unit picks each restart the chain one level down. For example,
     * picking a building asks for its units, and the unit handler then auto-selects the first unit
     * and asks for its rooms. A room pick sends no request.
     */
    private void initListener(final int index) {
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (index) {
                    case 0:
                        // The loading indicator shown here is closed in Handler_GetRoom, at the
                        // end of the chain, or by a failed step of it.
                        showLoading();
                        // Clearing the flag before the request makes the chain take the first
                        // building, unit and room of the new community instead of the saved ones.
                        isFirst = false;
                        mCurrentCommunityId = mDatas.get(position).Id;
                        mCurrentCommunityName = mDatas.get(position).Name;
                        mTvCommunityName.setText(mDatas.get(position).Name);
                        UserInformation.setCommunityId(mCurrentCommunityId);
                        UserInformation.setCommunityName(mCurrentCommunityName);
                        mServices.getBuildByCID(mTel, mToken, mDatas.get(position).Id, Handler_GetBuilding);
                        mPopup.dismiss();
                        break;
                    case 1:
                        isFirst = false;
                        showLoading();
                        mTvBuildingName.setText(mDatas.get(position).Name);
                        UserInformation.setBuildingId(mDatas.get(position).Id);
                        UserInformation.setBuildingName(mDatas.get(position).Name);
                        mServices.getUnitByBuildId(mTel, mToken, mDatas.get(position).Id, Handler_GetUnit);
                        mPopup.dismiss();
                        break;
                    case 2:
                        isFirst = false;
                        showLoading();
                        mTvUnitName.setText(mDatas.get(position).Name);
                        UserInformation.setUnitId(mDatas.get(position).Id);
                        UserInformation.setUnitName(mDatas.get(position).Name);
                        mServices.getRoomByUnitId(mTel, mToken, mDatas.get(position).Id, Handler_GetRoom);
                        mPopup.dismiss();
                        break;
                    // A room pick changes neither isFirst nor the loading state. It only records
                    // the room that the search button will use.
                    case 3:
                        mCurrentRoomId = mDatas.get(position).Id;
                        mCurrentRoomName = mDatas.get(position).Name;
                        UserInformation.setRoomId(mCurrentRoomId);
                        UserInformation.setRoomName(mCurrentRoomName);
                        mTvRoomName.setText(mDatas.get(position).Name);
                        mPopup.dismiss();
                        break;
                }

            }
        });
    }

    /**
     * Applies the alpha to the whole activity window and sets FLAG_DIM_BEHIND on each call. It is
     * used with 0.5 when a popup opens and 1 when it closes.
     */
    private void resetBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * Holds no list of its own. All its reads go through the outer mDatas, which the constructor
     * overwrites, so the latest adapter's list is what every list view and click sees.
     */
    class SimAdapter extends BaseAdapter {
        /**
         * One holder slot for the whole adapter, reassigned for the row being bound on each
         * getView call.
         */
        ViewHolder viewHolder;

        public SimAdapter(List<FeeQuery> datas) {
            mDatas = datas;
        }

        @Override
        public int getCount() {
            // A null mDatas yields an empty list instead of an exception.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id. The click listener uses the position, not this
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates and tags its holder, and a recycled row reuses the tagged holder,
            // so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchRoomNo.this).inflate(R.layout.list_item_searchroom, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(mDatas.get(position).Name);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
        }
    }

    /**
     * First link of the loading chain. On success it settles the current community and asks for
     * its buildings. The loading indicator stays open for the later links.
     */
    Handler Handler_GetCommunity = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 2000 carries the result list in msg.obj. Codes 2001 and 1001 both close the
                // loading and show the network-error tip. A 2000 with a null obj leaves the screen
                // unchanged.
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mCommunityDatas.clear();
                        mCommunityDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        // A saved community name wins over the list. With none saved, the first
                        // entry becomes the current community and is stored.
                        if (TextUtils.isEmpty(UserInformation.getCommunityName())) {
                            mCurrentCommunityId = mCommunityDatas.get(0).Id;
                            mCurrentCommunityName = mCommunityDatas.get(0).Name;
                            UserInformation.setCommunityId(mCurrentCommunityId);
                            UserInformation.setCommunityName(mCurrentCommunityName);
                        } else {
                            mCurrentCommunityId = UserInformation.getCommunityId();
                            mCurrentCommunityName = UserInformation.getCommunityName();
                        }
                        mTvCommunityName.setText(mCurrentCommunityName);
                        // The building request always uses mCurrentCommunityId as settled just
                        // above.
                        mServices.getBuildByCID(mTel, mToken, mCurrentCommunityId, Handler_GetBuilding);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            // Runs for every message code, after the switch.
            super.handleMessage(msg);
        }
    };
    /**
     * Second link: stores the building list, chooses a building id and asks for that building's
     * units.
     */
    Handler Handler_GetBuilding = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mBuildingDatas.clear();
                        mBuildingDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        String id;
                        // The saved building is kept only on the first load after entry and only
                        // if a name was saved. After any popup pick the first building in the list
                        // is used and stored.
                        if (!TextUtils.isEmpty(UserInformation.getBuildingName()) && isFirst) {
                            id = UserInformation.getBuildingId();
                            mTvBuildingName.setText(UserInformation.getBuildingName());
                        } else {
                            id = mBuildingDatas.get(0).Id;
                            UserInformation.setBuildingId(id);
                            UserInformation.setBuildingName(mBuildingDatas.get(0).Name);
                            mTvBuildingName.setText(mBuildingDatas.get(0).Name);
                        }
                        // The id chosen above feeds the unit request whichever branch set it.
                        mServices.getUnitByBuildId(mTel, mToken, id, Handler_GetUnit);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Third link: same pattern as the building handler, one level down, ending with a request for
     * the chosen unit's rooms.
     */
    Handler Handler_GetUnit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mUnitDatas.clear();
                        mUnitDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        String id;
                        // As with buildings, a saved unit survives only while isFirst is true and
                        // a name exists. Otherwise the first unit replaces it.
                        if (!TextUtils.isEmpty(UserInformation.getUnitName()) && isFirst) {
                            id = UserInformation.getUnitId();
                            mTvUnitName.setText(UserInformation.getUnitName());
                        } else {
                            id = mUnitDatas.get(0).Id;
                            UserInformation.setUnitId(id);
                            UserInformation.setUnitName(mUnitDatas.get(0).Name);
                            mTvUnitName.setText(mUnitDatas.get(0).Name);
                        }
                        mServices.getRoomByUnitId(mTel, mToken, id, Handler_GetRoom);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Last link of the chain. It closes the loading indicator whatever the message code, including
     * a success with no list.
     */
    Handler Handler_GetRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mRoomDatas.clear();
                        mRoomDatas.addAll((Collection<? extends FeeQuery>) msg.obj);
                        // The first room is used when no room name is saved or once the user has
                        // picked anything. The saved room is kept only on the untouched first
                        // load.
                        if (TextUtils.isEmpty(UserInformation.getRoomName()) || !isFirst) {
                            mCurrentRoomId = mRoomDatas.get(0).Id;
                            mCurrentRoomName = mRoomDatas.get(0).Name;
                            UserInformation.setRoomId(mCurrentRoomId);
                            UserInformation.setRoomName(mCurrentRoomName);
                        } else {
                            mCurrentRoomId = UserInformation.getRoomId();
                            mCurrentRoomName = UserInformation.getRoomName();
                        }
                        // Shown even when the saved branch was taken, so the field matches
                        // mCurrentRoomName.
                        mTvRoomName.setText(mCurrentRoomName);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the search result. On success it moves to RoomPersonInfos with the full selection,
     * and on failure it stays here with a tip.
     */
    Handler Handler_GetPersonInfoOfRoom = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first, so every branch below leaves no loading indicator behind.
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mPersonDatas.clear();
                        mPersonDatas.addAll((Collection<? extends PersonInfosOfRoom>) msg.obj);
                        Intent intent = new Intent(SearchRoomNo.this, RoomPersonInfos.class);
                        intent.putExtra("FaceInfo", mFaceInfo);
                        intent.putExtra("RoomID", mCurrentRoomId);
                        intent.putExtra("RoomNo", mCurrentRoomName);
                        intent.putExtra("CommunityID", mCurrentCommunityId);
                        intent.putExtra("CommunityName", mCurrentCommunityName);
                        // The cast works because mPersonDatas was created as an ArrayList, which
                        // is Serializable.
                        intent.putExtra("PersonInfos", (Serializable) mPersonDatas);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so going back from
                        // RoomPersonInfos does not return here.
                        finish();
                    } else {
                        // Shown when the person request succeeds but returns no object.
                        showTip("暂无相关业主信息");
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
