/*
 * Shows a searchable contact list and hands a tapped contact back to the screen that opened it,
 * chosen by the FROM_CLASSNAME extra. initView reads the caller's extras and requests the contact
 * groups. Contacts_handler keeps the first group's contacts and binds them to CustomSortAdapter.
 * The search button narrows the list through filterData. A tap either forwards the contact to
 * ServicesFee, or opens a confirm dialog whose positive button sends a second dispatch reported to
 * Handler_SecondDispatchOrder. Both the header back button and the hardware back key return to
 * Contacts with the extras that came in.
 */
package com.zenrotec.Property.Activity.Contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionDetails;
import com.zenrotec.Property.Activity.Orders.OrderDetail;
import com.zenrotec.Property.Activity.Orders.OrderStatus;
import com.zenrotec.Property.Activity.Services.ServicesDetail;
import com.zenrotec.Property.Activity.Services.ServicesFee;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.searchbox.CharacterParser;
import com.zenrotec.business.Entities.Contacts_Group;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchContactResult extends DefaultBaseActivity {

    private TextView mTvSearch,mTvEmptyDatas;
    private String mFromClassName;
    /**
     * Copied from the launching intent so they can be passed on again; SERVICE_TYPE is read only
     * for ServicesDetail, and OrderType only for OrderDetail and HouseInspectionDetails.
     */
    private String mId,mStatus,mStatusName,mServiceType,mOrderType;
    private Orders_Services mService_order;
    private Account_Services mService_contacts;

    /**
     * Overwritten on every item tap and read later by dispatchOrderClass, so a confirmed dispatch
     * uses the contact tapped last.
     */
    private String mSelectedName,mSelectedTel,mSelectedStaffId;

    private List<Contacts_Group> mDataLists = new ArrayList<>();
    /**
     * Unfiltered source for filterData; after a load it refers to the first group's own Contacts
     * list.
     */
    private List<com.zenrotec.business.Entities.Contacts> contactsList = new ArrayList<>();

    private EditText mEtSearch;
    private ImageButton header_back;

    private CharacterParser mCharacterParser;
    private ListView mLvShowContacts;
    /**
     * Created only when contact data arrives, so it is null until the first successful load.
     */
    private CustomSortAdapter mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.search_result);
        mCharacterParser = CharacterParser.getInstance();

        mLvShowContacts = (ListView) findViewById(R.id.lv_showContacts);
        mService_order = new Orders_Services(this);
        mService_contacts = new Account_Services(this);

        mEtSearch = (EditText) findViewById(R.id.et_filter);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvEmptyDatas = (TextView) findViewById(R.id.tv_no_data);
        header_back = (ImageButton) findViewById(R.id.ibtn_back);

        // FROM_CLASSNAME is required: a missing extra leaves this null and equals throws.
        mFromClassName = getIntent().getStringExtra("FROM_CLASSNAME");
        if (mFromClassName.equals(ServicesDetail.class.getName()))
        {
            mId = getIntent().getStringExtra("ID");
            mStatus = getIntent().getStringExtra("STATUS");
            mStatusName = getIntent().getStringExtra("STATUS_NAME");
            mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
        }
        if (mFromClassName.equals(OrderDetail.class.getName()))
        {
            mId = getIntent().getStringExtra("ID");
            mStatus = getIntent().getStringExtra("STATUS");
            mStatusName = getIntent().getStringExtra("STATUS_NAME");
            mOrderType = getIntent().getStringExtra("OrderType");
        }
        if (mFromClassName.equals(HouseInspectionDetails.class.getName()))
        {
            mId = getIntent().getStringExtra("ID");
            mStatus = getIntent().getStringExtra("STATUS");
            mStatusName = getIntent().getStringExtra("STATUS_NAME");
            mOrderType = getIntent().getStringExtra("OrderType");
        }

        //联网获取通讯录
        if(iSInternetState) {
            mService_contacts.GetContarcts(mTel, mToken, mPid, Contacts_handler);//获取通讯录
        }
        // position indexes mAdapter.mList, the currently shown (possibly filtered) rows, not
        // contactsList.
        mLvShowContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedName = mAdapter.mList.get(position).Name;
                mSelectedTel = mAdapter.mList.get(position).Tel;
                mSelectedStaffId = mAdapter.mList.get(position).Id;
                if (mFromClassName.equals(ServicesDetail.class.getName())){
                    // Passes the chosen staff member to ServicesFee along with the caller's
                    // extras, so that screen can later return to ServicesDetail.
                    HashMap<String,String> map = new HashMap<String, String>();
                    map.put("From","2");
                    map.put("name",mSelectedName);
                    map.put("staffId",mSelectedStaffId);
                    map.put("tel",mSelectedTel);
                    map.put("ID",mId);
                    map.put("SERVICE_TYPE",mServiceType);
                    map.put("FROM_CLASSNAME",mFromClassName);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    gotoActivityAndFinish(ServicesFee.class.getName(),map);
                }else if (mFromClassName.equals(OrderDetail.class.getName())){
                    // The dispatch is not sent here; it waits for the dialog's confirm button.
                    dispatchOrderDialog(mSelectedName);
                }else if (mFromClassName.equals(Home.class.getName())){
                    showTip(mSelectedName);
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    Handler Contacts_handler= new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case BaseServices.DATA_SUCCESS:{
                    if(msg.obj!=null) {

                        // Only the group at index 0 is shown; a success result with an empty group
                        // list would make get(0) throw.
                        mDataLists.clear();
                        mDataLists.addAll((List<Contacts_Group>) msg.obj);

                        // clear() empties the previous list object before the reference is
                        // switched to the first group's list.
                        contactsList.clear();
                        contactsList = mDataLists.get(0).Contacts;

                        // A fresh adapter per load; updateListView ignores an empty list, so an
                        // empty group leaves the adapter showing no rows.
                        mAdapter = new CustomSortAdapter();
                        mAdapter.updateListView(contactsList);
                        mLvShowContacts.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();

                    }
                    break;
                }
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    // For DATA_FAILURE the message object is expected to carry the server's error
                    // text.
                    showTip(msg.obj.toString());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 二次派单结果处理
     */
    Handler Handler_SecondDispatchOrder = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what)
            {
                case BaseServices.DATA_SUCCESS:
                    showTip(getString(R.string.twopaisuccess));
                    // OrderStatus is opened without finishing this activity.
                    startActivity(new Intent(SearchContactResult.this, OrderStatus.class));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.twopaifaild));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 派单 对话框提示
     */
    private void dispatchOrderDialog(String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchContactResult.this);
        // Not cancelable, so the dialog closes only through its buttons; the null negative
        // listener just dismisses it.
        builder.setCancelable(false).setMessage("派单给：[ "+ name + " ]").setPositiveButton("确认",new dispatchOrderClass())
                .setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 确认后提交二次派单
     */
    private class dispatchOrderClass implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showLoading("派单中");
                // mId comes from the OrderDetail extras and mSid from the base class; the name,
                // tel and staff id are those stored by the last item tap.
                mService_order.twoWorkOrder(mTel,mToken,mId,mSid,mSelectedName,mSelectedTel,mSelectedStaffId,Handler_SecondDispatchOrder);
            }
        }
    }

    /**
     * Example: with filter "Li", a contact is kept if "Li" occurs in its name or group path, or if
     * CharacterParser.getSelling(name) starts with "Li". Matching is case-sensitive.
     */
    private void filterData(String filterStr){
        List<com.zenrotec.business.Entities.Contacts> mContactsList = new ArrayList<>();
        // An empty filter restores the full contactsList instead of testing each contact.
        if (TextUtils.isEmpty(filterStr)){
            mContactsList = contactsList;
        }else{
            mContactsList.clear();
            for (com.zenrotec.business.Entities.Contacts sortModel : contactsList){
                String name = sortModel.getName();
                String f = sortModel.getGroupPath();
                if (name.contains(filterStr) || f.contains(filterStr)
                        || mCharacterParser.getSelling(name).startsWith(filterStr)){
                    mContactsList.add(sortModel);
                }
            }
        }
        // With no matches the list is hidden and the empty-data text shown; the adapter is not
        // updated, so the rows from the previous filter remain for later.
        if (mContactsList.size() == 0){
            mLvShowContacts.setVisibility(View.GONE);
            mTvEmptyDatas.setVisibility(View.VISIBLE);
        }else {
            // Visibility is restored here because an earlier empty result may have hidden the
            // list.
            mLvShowContacts.setVisibility(View.VISIBLE);
            mTvEmptyDatas.setVisibility(View.GONE);
            mAdapter.updateListView(mContactsList);
        }

    }

    @Override
    public void initEvent() {
        mTvSearch.setOnClickListener(this);
        header_back.setOnClickListener(this);
        // Typing alone does not filter; only clearing the field refilters at once, restoring the
        // full list, while other text waits for the search button.
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0){
                    filterData("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This activity is registered as the click listener for both views in initEvent.
        switch (v.getId())
        {
            case R.id.ibtn_back:
                back();
                break;
            case R.id.tv_search:
                filterData(mEtSearch.getText().toString().trim());
                break;
        }
    }

    /***
     * 手机返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 按下的如果是BACK
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Consuming the key-down stops the default back handling from finishing the activity,
            // so back() decides where to go.
            back();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void back(){
        // Each branch rebuilds the extras Contacts needs to return to the original caller:
        // SERVICE_TYPE for ServicesDetail, OrderType for the two order screens, and only
        // FROM_CLASSNAME otherwise (for example Home).
        if (mFromClassName.equals(ServicesDetail.class.getName())) {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("ID",mId);
            map.put("SERVICE_TYPE",mServiceType);
            map.put("STATUS",mStatus);
            map.put("STATUS_NAME",mStatusName);
            map.put("FROM_CLASSNAME",mFromClassName);
            gotoActivityAndFinish(Contacts.class.getName(),map);
        }
        else if (mFromClassName.equals(OrderDetail.class.getName())){
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("ID",mId);
            map.put("OrderType",mOrderType);
            map.put("STATUS",mStatus);
            map.put("STATUS_NAME",mStatusName);
            map.put("FROM_CLASSNAME",mFromClassName);
            gotoActivityAndFinish(Contacts.class.getName(),map);
        }
        else if (mFromClassName.equals(HouseInspectionDetails.class.getName()))
        {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("ID",mId);
            map.put("OrderType",mOrderType);
            map.put("STATUS",mStatus);
            map.put("STATUS_NAME",mStatusName);
            map.put("FROM_CLASSNAME",mFromClassName);
            gotoActivityAndFinish(Contacts.class.getName(),map);
        }
        else {
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("FROM_CLASSNAME",mFromClassName);
            gotoActivityAndFinish(Contacts.class.getName(),map);
        }
    }

    /**
     * listview数据适配器
     */
    private class CustomSortAdapter extends BaseAdapter {
        List<com.zenrotec.business.Entities.Contacts> mList = new ArrayList<>();
        /**
         * A null or empty list is ignored, so the previous rows stay; a non-empty list is kept by
         * reference, not copied.
         */
        public void updateListView(List<com.zenrotec.business.Entities.Contacts> list){
            if (list != null && list.size() > 0){
                mList = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since no stable id is exposed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
            // tag, while a recycled row reuses its cached holder.
            if(convertView==null) {
                holder=new ViewHolder();
                view = LayoutInflater.from(SearchContactResult.this).inflate(R.layout.module_list_item_contacts, parent,false);

                holder.tvName = (TextView) view.findViewById(R.id.tv_contacts_name);
                holder.tvGroupPath = (TextView)view.findViewById(R.id.tv_contacts_groupPath);
                holder.iv = (ImageView) view.findViewById(R.id.iv_pic);
                holder.call = (ImageButton) view.findViewById(R.id.ibtn_contacts_call);
                view.setTag(holder);
            }else {
                view=convertView;
                holder= (ViewHolder) view.getTag();
            }
            final com.zenrotec.business.Entities.Contacts contacts = mList.get(position);
            // The avatar URL is built by Account_Services.GetImageUrl from ImageMid; otherwise the
            // default picture is set explicitly so a recycled row never keeps a previous contact's
            // image.
            if (!TextUtils.isEmpty(contacts.ImageMid)){
                Glide.with(SearchContactResult.this).load(mService_contacts.GetImageUrl(contacts.ImageMid)).into(holder.iv);
            }
            else {
                holder.iv.setImageResource(R.mipmap.default_pic);
            }
            holder.tvGroupPath.setText(contacts.GroupPath);
            holder.tvName.setText(contacts.Name);
            // When IsHide is set the call button is hidden; otherwise a new listener is attached
            // on every bind, capturing this row's contact so a recycled row dials the right
            // number.
            if(contacts.IsHide)
                holder.call.setVisibility(View.GONE);
            else {
                holder.call.setVisibility(View.VISIBLE);
                holder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(contacts.Tel)) {
                            Uri uri = Uri.parse("tel:" + contacts.Tel);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed.
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        } else {
                            showTip(getString(R.string.no_contact_tel));
                        }
                    }
                });
            }

            return view;
        }
        class ViewHolder{
            TextView tvName,tvGroupPath;
            ImageView iv;
            ImageButton call;
        }
    }
}
