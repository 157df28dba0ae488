/*
 * Lets staff pick one person from a grouped contact list and pass that person as the inviter to
 * the visitor-entry screen, while keeping a local copy of the list. initView opens a database,
 * sets up SimExpandAdapter over mContactDatas and, if iSInternetState is set, requests the groups.
 * Handler_GetContacts swaps the reply into mContactDatas, refreshes the list and rewrites the
 * PropertyContacts table through insertPropertyContacts. The selection lives in the isChecked
 * flags of the Contacts objects and is copied into mInviterName, mInviterTel and mInviterId by
 * resetStatus; onClick reads these fields when the input button is pressed.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.Contacts;
import com.zenrotec.business.Entities.Contacts_Group;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 出入管理--通讯录
 */
public class PropertyContacts extends DefaultBaseActivity {

   private ImageButton mIBtnBack;          //返回按钮
   private ExpandableListView mElvContacts;  //通讯录expandablelistview
   /**
    * Each group holds a Contacts list; the adapter methods and click listeners all index into this
    * one list by group and child position.
    */
   private List<Contacts_Group> mContactDatas;   //通讯录数据源
   private SimExpandAdapter mAdapter;              //数据适配器
   private Account_Services mServices;
   private Button mBtnInputInfo;           //录入信息按钮
   /**
    * Hold the selected contact's details, or null after a deselect; onClick treats an empty name
    * as no selection.
    */
   private String mInviterName,mInviterTel,mInviterId;
   private RelativeLayout mReSearch;       //搜索按钮

    /**
     * Opened once in initView and later used by the contacts handler to delete and insert rows.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_property_contacts);

        mContactDatas = new ArrayList<>();

        mServices = new Account_Services(this);

        ((TextView) findViewById(R.id.header_title)).setText("通讯录");
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mElvContacts = (ExpandableListView) findViewById(R.id.elv_contacts);
        mBtnInputInfo = (Button) findViewById(R.id.btn_input_info);
        mReSearch = (RelativeLayout) findViewById(R.id.rl_search);


        mDatabase = new ZenroTecDBhelp(this).getReadableDatabase();

        // The adapter is attached before the request so the handler can notify it; mContactDatas
        // stays empty until the reply.
        initAdapter();

        // When the flag is false no request is made and the list stays empty; no saved rows are
        // read back on this screen.
        if (iSInternetState){
            showLoading();
            mServices.GetContarcts(mTel,mToken,mPid,Handler_GetContacts);
        }
    }

    private void initAdapter() {
        mAdapter = new SimExpandAdapter();
        mElvContacts.setAdapter(mAdapter);
        mElvContacts.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group, while returning true
                // consumes the click, so a group with no contacts never opens. The refresh
                // re-binds the group views, whose arrow icon follows isGroupExpanded.
                if (mContactDatas.get(groupPosition).Contacts.size()>0){
                    mAdapter.notifyDataSetChanged();
                    return false;
                }
                return true;
            }
        });


        mElvContacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                resetStatus(groupPosition,childPosition);
                // Returning false leaves the list's default child-click handling in place after
                // the selection is updated.
                return false;
            }
        });
    }

    /**
     * Toggles the tapped contact within a single selection across all groups. The three fields are
     * first copied from the contact and then cleared if the tap deselects it. Otherwise every
     * isChecked in every group is cleared before the tapped one is set, so afterwards exactly one
     * contact is checked. With A checked, tapping B unchecks A and checks B; tapping B again
     * unchecks it and sets the three fields to null.
     */
    private void resetStatus(int groupPosition,int childPosition) {

        Contacts data = mContactDatas.get(groupPosition).Contacts.get(childPosition);
        mInviterTel = data.Tel;
        mInviterName = data.Name;
        mInviterId = data.Id;
        if (data.isChecked){
            mInviterTel = null;
            mInviterName = null;
            mInviterId = null;
            data.isChecked = false;
            mAdapter.notifyDataSetChanged();
        }else {
            Iterator<Contacts_Group> iterator = mContactDatas.iterator();
            while (iterator.hasNext()){
                Contacts_Group group = iterator.next();
                Iterator<Contacts> next = group.Contacts.iterator();
                while (next.hasNext()){
                    Contacts info = next.next();
                    info.isChecked = false;
                }
            }
            data.isChecked = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mReSearch.setOnClickListener(this);
        mBtnInputInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.btn_input_info:
                // The name alone decides whether a contact is chosen; it is null after a deselect
                // and null before any tap.
                if (TextUtils.isEmpty(mInviterName)){
                    showTip("请选择邀请人员");
                }else {
                    HashMap<String,String> params = new HashMap<>();
                    params.put("InviterName",mInviterName);
                    params.put("InviterTel",mInviterTel);
                    params.put("InviterID",mInviterId);
                    // The chosen contact is passed with Status "1", and this screen finishes, so
                    // going back does not return here.
                    params.put("Status","1");
                    gotoActivityAndFinish(RecordVisitorInfo.class.getName(),params);
                }
                break;
            case R.id.rl_search:
                // This screen finishes here too, and the search screen is opened with no
                // parameters.
                gotoActivityAndFinish(PropertyContactsSearch.class.getName(),null);
                break;
        }
    }

    /**
     * Reads mContactDatas directly and keeps no copy of it, so any change to that list has to be
     * followed by notifyDataSetChanged.
     */
    class SimExpandAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return mContactDatas.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mContactDatas.get(groupPosition).Contacts.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mContactDatas.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mContactDatas.get(groupPosition).Contacts.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are only positions; hasStableIds returning false tells the list not to rely on
            // them across data changes.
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

            ParentViwHolder parenthHolder = null;
            // A new row is inflated only when there is no recycled view; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null){
                convertView = LayoutInflater.from(PropertyContacts.this).inflate(R.layout.list_item_parent_contacts_title,parent,false);
                parenthHolder = new ParentViwHolder();
                parenthHolder.tvType = (TextView) convertView.findViewById(R.id.tv_personType);
                parenthHolder.ivArrows = (ImageView) convertView.findViewById(R.id.iv_arrows);
                parenthHolder.ivParent = (ImageView) convertView.findViewById(R.id.iv_contacts_parent);
                convertView.setTag(parenthHolder);
            }else {
                parenthHolder = (ParentViwHolder) convertView.getTag();
            }
            // The title joins the group name and its contact count, so a group with three contacts
            // reads "Name ( 3 )".
            parenthHolder.tvType.setText(mContactDatas.get(groupPosition).Name+" ( "+mContactDatas.get(groupPosition).Contacts.size()+" )");
            // Only the first group gets the parent icon; every other group gets the child icon.
            if (groupPosition == 0){
                parenthHolder.ivParent. setImageResource(R.mipmap.contacts_parent);
            }else {
                parenthHolder.ivParent. setImageResource(R.mipmap.contacts_child);
            }
            // The arrow follows the list's current expansion state rather than the isExpanded
            // argument.
            if (mElvContacts.isGroupExpanded(groupPosition)){
                parenthHolder.ivArrows.setImageResource(R.mipmap.up_arrows);
            }else {
                parenthHolder.ivArrows.setImageResource(R.mipmap.down_arrows);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            ChildViwHolder viewHolder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(PropertyContacts.this).inflate(R.layout.list_item_child_personinfo,parent,false);
                viewHolder = new ChildViwHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                viewHolder.ivTel = (ImageView) convertView.findViewById(R.id.iv_call);
                viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select_status);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ChildViwHolder) convertView.getTag();
            }

            // Declared final because the dial listener below captures it.
            final Contacts data = mContactDatas.get(groupPosition).Contacts.get(childPosition);

            viewHolder.tvName.setText(data.Name);
            viewHolder.tvTel.setText(data.Tel);
            // A contact with no ImageMid shows the default picture instead of making a Glide
            // request.
            if (TextUtils.isEmpty(data.ImageMid)){
                viewHolder.ivPic.setImageResource(R.mipmap.default_pic);
            }else {
                // GetImageUrl turns the ImageMid value into the URL that Glide loads into the
                // row's image.
                String url = mServices.GetImageUrl(data.ImageMid);
                Glide.with(PropertyContacts.this).load(url).into(viewHolder.ivPic);
            }

            if (data.isChecked){
                viewHolder.ivSelected.setImageResource(R.mipmap.selected);
            }else {
                viewHolder.ivSelected.setImageResource(R.mipmap.unselected);
            }
            // When IsHide is set, the dial button is hidden; a listener from an earlier bind can
            // stay on it, but a hidden view cannot be tapped.
            if (data.IsHide){
                viewHolder.ivTel.setVisibility(View.GONE);
            }else {
                viewHolder.ivTel.setVisibility(View.VISIBLE);
                // A new listener is set at every bind, so a recycled row dials the contact it
                // currently shows.
                viewHolder.ivTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+data.Tel));
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Has to return true for the child-click listener, and so resetStatus, to run.
            return true;
        }

        class ParentViwHolder{
            TextView tvType;
            ImageView ivArrows;
            ImageView ivParent;
        }
        class ChildViwHolder{
            TextView tvName,tvTel;
            ImageView ivPic,ivTel,ivSelected;
        }
    }

    /**
     * 获取通讯录
     */
    Handler Handler_GetContacts = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null){
                        mContactDatas.clear();
                        mContactDatas.addAll((List<Contacts_Group>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        // The table is emptied before reinserting, so the local rows match only
                        // the latest reply.
                        mDatabase.execSQL("delete from PropertyContacts");
                        insertPropertyContacts(mContactDatas);
                        closeLoading();
                    }
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showTip(getString(R.string.network_error), 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 将通讯录数据写入本地数据库
     * @param datas 通讯录数据
     */
    private void insertPropertyContacts(List<Contacts_Group> datas) {

        // One ContentValues is reused for every row; each key is put again for every contact, so
        // no value carries over from the previous row.
        ContentValues values = new ContentValues();

        Iterator<Contacts_Group> iterator = datas.iterator();
        while (iterator.hasNext()){
            Iterator<Contacts> next = iterator.next().Contacts.iterator();
            while (next.hasNext()){
                Contacts contacts = next.next();
                // StaffTel tags each row with the logged-in staff member's mTel.
                values.put("StaffTel",mTel);
                values.put("Name",contacts.Name);
                values.put("Tel",contacts.Tel);
                values.put("Image",contacts.ImageMid);
                values.put("ID",contacts.Id);

                // IsHide is saved as the text "true" or "false".
                if (contacts.IsHide){
                    values.put("IsHide","true");
                }else {
                    values.put("IsHide","false");
                }
                // One row is inserted per contact across all groups, so a contact listed in two
                // groups is saved twice.
                mDatabase.insert("PropertyContacts",null,values);
            }
        }

    }
}
