/*
 * Shows the residents of one room in an always-expanded list grouped by resident type, in one of
 * two modes chosen by whether the "FaceInfo" intent extra is empty. With no FaceInfo, tapping a
 * resident toggles a single selection that becomes the inviter, and the input button passes it
 * with the room details to RecordVisitorInfo. With FaceInfo, tapping a resident opens
 * FaceRecognitionToCamera, first asking for confirmation in a dialog when the resident already has
 * a FaceMenberId. initView reads the extras and calls initData, which builds the adapter. The
 * adapter reads mDatas and the isSelected flags directly, so every change to them is followed by
 * notifyDataSetChanged. Back returns to SearchRoomNo, carrying FaceInfo when it is present.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.Settings.FaceRecognitionToCamera;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.PersonInfosOfRoom;
import com.zenrotec.business.Entities.ResidentData;
import com.zenrotec.business.Services.BaseServices;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 访客邀请界面
 */
public class RoomPersonInfos extends DefaultBaseActivity {
    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private TextView mTvRoomNo;
    private TextView mTvCommunityName;
    private ExpandableListView mElvPersonInfos;
    private Button mBtnInputInfo;

    /**
     * Assigned only in initView, so the mode it selects stays fixed for the activity's life, and
     * recycled rows never switch between the two adapter branches.
     */
    private String mFaceInfo;//人脸信息
    private String mRoomId;
    private String mRoomName;

    /**
     * Groups of residents received through the "PersonInfos" extra; the adapter, the click
     * handlers and both outgoing intents all read this one list.
     */
    private List<PersonInfosOfRoom> mDatas;

    private SimExpandAdapter mAdapter;
    private String mInviterTel;
    /**
     * Filled by resetStatus from the tapped resident; the input button only checks the name, so
     * clearing the name on deselection is what blocks going on without an inviter.
     */
    private String mInviterName;
    private String mInviterId;
    private String mStatus;

    /**
     * Builder and dialog are created once and reused; each call to secondConfirm only swaps in a
     * freshly inflated content view.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private String mIdentityType;
    private String mCommunityId;
    private String mCommunityName;
    /**
     * Name and phone of the last tapped resident, read by gotoNextPage when it builds its intent.
     */
    private String mCurName;
    private String mCurTel;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_room_personinfo);

        mStatus = getIntent().getStringExtra("Status");
        mFaceInfo = getIntent().getStringExtra("FaceInfo");
        mRoomName = getIntent().getStringExtra("RoomNo");
        mRoomId = getIntent().getStringExtra("RoomID");
        mCommunityId = getIntent().getStringExtra("CommunityID");
        mCommunityName = getIntent().getStringExtra("CommunityName");
        // Unchecked cast of the serialized extra; the same list is sent back out under the same
        // key by both outgoing intents.
        mDatas = (List<PersonInfosOfRoom>) getIntent().getSerializableExtra("PersonInfos");

        mTvTitle = findViewById(R.id.header_title);
        mTvTitle.setText("详细信息");
        mIBtnBack = findViewById(R.id.header_back);
        mTvRoomNo = findViewById(R.id.tv_room_no);
        mTvCommunityName = findViewById(R.id.tv_community_name);
        mElvPersonInfos = findViewById(R.id.elv_personinfo);
        mBtnInputInfo = findViewById(R.id.btn_input_info);
        mTvRoomNo.setText(mRoomName);
        mTvCommunityName.setText(mCommunityName);

        // In face-collection mode the visitor input button is hidden, so only row taps lead
        // anywhere.
        if (!TextUtils.isEmpty(mFaceInfo)) {
            mBtnInputInfo.setVisibility(View.GONE);
        }

        initData();
    }

    private void initData() {
        // When Status is "1", every isSelected flag carried in from the incoming list is cleared
        // before the first draw, so no row starts selected.
        if (mStatus != null && mStatus.equals("1")) {
            for (PersonInfosOfRoom pir : mDatas) {
                for (ResidentData r : pir.ResidentData) {
                    r.isSelected = false;
                }
            }
        }

        mAdapter = new SimExpandAdapter();
        mElvPersonInfos.setAdapter(mAdapter);
        // Every group is expanded once here, and the group click listener below consumes group
        // taps, so the groups cannot be collapsed afterwards.
        int groupCount = mAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            mElvPersonInfos.expandGroup(i);
        }

        mElvPersonInfos.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;//set to true to disable this function
            }
        });

        mElvPersonInfos.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped resident's name and phone are stored first, because both gotoNextPage
                // and the confirm dialog's button read these fields later.
                mCurTel = mDatas.get(groupPosition).ResidentData.get(childPosition).Tel;
                mCurName = mDatas.get(groupPosition).ResidentData.get(childPosition).Name;

                if (TextUtils.isEmpty(mFaceInfo)) {//邀请
                    resetStatus(groupPosition, childPosition);
                } else {
                    // An empty FaceMenberId goes straight to capture; a non-empty one means a face
                    // is already on record, so the user must confirm before it is captured again.
                    if (TextUtils.isEmpty(mDatas.get(groupPosition).ResidentData.get(childPosition).FaceMenberId)) {//信息未采集,可采集
                        gotoNextPage();
                    } else {//信息已采集
                        secondConfirm();
                    }
                }

                // Returning false leaves the tap unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
    }

    private void gotoNextPage() {
        Intent intent = new Intent(RoomPersonInfos.this, FaceRecognitionToCamera.class);
        intent.putExtra("FaceInfo", mFaceInfo);
        intent.putExtra("RoomID", mRoomId);
        intent.putExtra("RoomNo", mRoomName);
        intent.putExtra("Name", mCurName);
        intent.putExtra("Tel", mCurTel);
        intent.putExtra("CommunityID", mCommunityId);
        intent.putExtra("CommunityName", mCommunityName);
        // The whole list is passed on, so the next screen receives the same room data this one was
        // given.
        intent.putExtra("PersonInfos", (Serializable) mDatas);
        startActivity(intent);
        // This screen is finished, so pressing back on the camera screen does not return here.
        finish();
    }

    /**
     * 信息已采集界面，二次确认
     */
    private void secondConfirm() {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this);
        }

        //获取视图对象
        LayoutInflater inflater = LayoutInflater.from(this);
        //从布局中加载视图
        View view = inflater.inflate(R.layout.dialog_second_confirm_face_info, null);
        // The view is inflated anew on each call, so these listeners are bound to the current view
        // rather than to any earlier one.
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView confirm = view.findViewById(R.id.tv_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gotoNextPage finishes the activity; the dialog is still dismissed afterwards so
                // its window is closed along with it.
                gotoNextPage();
                mDialog.dismiss();
            }
        });

        // The dialog is created once, without a builder view; its content is set on the window
        // after show, replacing whatever was shown last time.
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        //让对话框显示
        mDialog.show();
        // With no window, the background, width and content steps are skipped.
        if (mDialog.getWindow() == null) return;
        // A ColorDrawable with no colour is transparent, so the rounded shape in the inflated
        // layout shows without the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        android.view.WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // Width is the screen width in pixels minus 20; on a 1080 px wide screen the dialog is
        // 1060 px wide.
        int width = Utility.getScreenWidthforPX(this) - 20;
        layoutParams.width = width;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.getWindow().setContentView(view);
    }

    //邀访客，重置状态
    private void resetStatus(int groupPosition, int childPosition) {
        ResidentData info = mDatas.get(groupPosition).ResidentData.get(childPosition);
        mInviterTel = info.Tel;
        mInviterName = info.Name;
        mInviterId = info.id;
        // The group's numeric Type is sent as a string under "IdentityType", so the inviter's
        // identity travels with the invitation.
        mIdentityType = String.valueOf(mDatas.get(groupPosition).Type);

        // Tapping the selected row again deselects it and clears the inviter name; tapping any
        // other row clears every flag first, so at most one resident is selected at a time.
        if (info.isSelected) {
            mInviterTel = null;
            mInviterName = null;
            info.isSelected = false;

            mAdapter.notifyDataSetChanged();
        } else {
            for (PersonInfosOfRoom pir : mDatas) {
                for (ResidentData r : pir.ResidentData) {
                    r.isSelected = false;
                }
            }

            info.isSelected = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mBtnInputInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                // Back goes to SearchRoomNo either way; the FaceInfo map is added only in
                // face-collection mode, so that screen can stay in the same mode.
                if (TextUtils.isEmpty(mFaceInfo)) {
                    gotoActivityAndFinish(SearchRoomNo.class.getName(), null);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("FaceInfo", mFaceInfo);
                    gotoActivityAndFinish(SearchRoomNo.class.getName(), map);
                }
                break;
            case R.id.btn_input_info:
                // mInviterName is set only by selecting a row in invite mode and cleared on
                // deselection, so an empty name means no inviter is chosen.
                if (TextUtils.isEmpty(mInviterName)) {
                    showTip("请选择邀请人");
                } else {
                    Intent intent = new Intent(this, RecordVisitorInfo.class);
                    intent.putExtra("CommunityName", mCommunityName);
                    intent.putExtra("InviterName", mInviterName);
                    intent.putExtra("CommunityID", mCommunityId);
                    intent.putExtra("InviterTel", mInviterTel);
                    intent.putExtra("InviterID", mInviterId);
                    intent.putExtra("RoomName", mRoomName);
                    intent.putExtra("RoomID", mRoomId);
                    // The RecordVisitorInfo screen is always opened with Status "0" from here.
                    intent.putExtra("Status", "0");
                    intent.putExtra("IdentityType", mIdentityType);
                    intent.putExtra("PersonInfos", (Serializable) mDatas);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Adapter backed directly by mDatas: groups are the PersonInfosOfRoom entries and children are
     * their ResidentData lists, with no copy kept.
     */
    class SimExpandAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return mDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDatas.get(groupPosition).ResidentData.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDatas.get(groupPosition).ResidentData.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so child ids repeat across groups; this is why hasStableIds
            // returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParentViwHolder holder;
            // Standard holder reuse: the holder is created when a row is first inflated and
            // fetched from the view's tag when a view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(RoomPersonInfos.this).inflate(
                        R.layout.list_item_parent_title, parent, false);
                holder = new ParentViwHolder();
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_personType);
                convertView.setTag(holder);
            } else {
                holder = (ParentViwHolder) convertView.getTag();
            }

            // Type 0 and 1 get their own labels; any other value, such as 2, gets the third label.
            holder.tvType.setText(mDatas.get(groupPosition).Type == 0 ? "业主" : (mDatas.get(groupPosition).Type == 1 ? "家属" : "租户"));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViwHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RoomPersonInfos.this).inflate(R.layout.list_item_child_personinfo,
                        parent, false);
                holder = new ChildViwHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.ivTel = (ImageView) convertView.findViewById(R.id.iv_call);
                holder.ivRightArrows = (ImageView) convertView.findViewById(R.id.iv_right_arrows);
                holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select_status);
                convertView.setTag(holder);
            } else {
                holder = (ChildViwHolder) convertView.getTag();
            }

            final ResidentData residentData = mDatas.get(groupPosition).ResidentData.get(childPosition);
            holder.tvName.setText(residentData.Name);
            holder.tvTel.setText(residentData.Tel);

            // Residents without an Image get the bundled default picture; otherwise Glide loads
            // the URL that BaseServices builds from the Image value.
            if (TextUtils.isEmpty(residentData.Image)) {
                holder.ivPic.setImageResource(R.mipmap.default_pic);
            } else {
                Glide.with(RoomPersonInfos.this).load(new BaseServices().GetImageUrl(residentData.Image)).into(holder.ivPic);
            }

            // In invite mode the row shows a selection tick from isSelected, and the phone icon
            // opens the dialer with the resident's number already entered.
            if (TextUtils.isEmpty(mFaceInfo)) {
                if (residentData.isSelected) {
                    holder.ivSelected.setImageResource(R.mipmap.selected);
                } else {
                    holder.ivSelected.setImageResource(R.mipmap.unselected);
                }

                holder.ivTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + residentData.Tel)));
                    }
                });
            } else {
                // In face-collection mode the arrow is shown and the phone and tick icons are
                // hidden; the status text appears only when the resident has a FaceMenberId.
                holder.ivRightArrows.setVisibility(View.VISIBLE);

                holder.ivTel.setVisibility(View.GONE);
                holder.ivSelected.setVisibility(View.GONE);

                if (TextUtils.isEmpty(residentData.FaceMenberId)) {
                    holder.tvStatus.setVisibility(View.GONE);
                } else {
                    holder.tvStatus.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the child click listener set in initData would never
            // be called.
            return true;
        }

        class ParentViwHolder {
            TextView tvType;
        }

        class ChildViwHolder {
            TextView tvName;
            TextView tvTel;
            TextView tvStatus;
            ImageView ivPic;
            ImageView ivTel;
            ImageView ivRightArrows;
            ImageView ivSelected;
        }
    }
}
