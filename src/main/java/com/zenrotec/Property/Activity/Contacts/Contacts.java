/*
 * Shows a contacts directory as expandable groups, fetched from the account service when online or
 * parsed from the cache when offline. The launching screen's class name, passed in the
 * FROM_CLASSNAME extra, decides what happens next. From ServicesDetail, tapping a contact forwards
 * it to ServicesFee. From OrderDetail or HouseInspectionDetails, tapping a contact asks to confirm
 * dispatching the order to that person. Back and the search bar rebuild the caller's ID, status
 * and type extras so the next screen can route back. Two Handlers take the network replies, close
 * the loading indicator, then refill the list or report the dispatch result.
 */
package com.zenrotec.Property.Activity.Contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.HouseInspection.HouseInspectionDetails;
import com.zenrotec.Property.Activity.Orders.OrderDetail;
import com.zenrotec.Property.Activity.Orders.OrderStatus;
import com.zenrotec.Property.Activity.Services.ServicesDetail;
import com.zenrotec.Property.Activity.Services.ServicesFee;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.ACache;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.commondialog.DialogUtils;
import com.zenrotec.business.Entities.Contacts_Group;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Orders_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Contacts extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private ExpandableListView mELvShowContacts;
    private Account_Services mServices;
    private RelativeLayout mRlEditText;
    /**
     * Class name of the screen that opened this one; every click handler and onBackPressed branch
     * on it, and it stays null when the extra is absent.
     */
    private String mFromClassName;
    /**
     * Passed through unchanged to whichever screen comes next, together with mStatus and
     * mStatusName.
     */
    private String mId;
    private String mServiceType;
    private String mOrderType;

    /**
     * Backing list the adapter reads directly; loads refill it with clear and addAll instead of
     * replacing it, so the adapter never holds a stale reference.
     */
    private List<Contacts_Group> mDatas;
    private CustomAdapter mAdapter;

    private String mStatus;
    private String mStatusName;

    private String name;
    private String staffId;
    private String tel;

    /**
     * Sends the second-dispatch request built in dispatchOrderDialog.
     */
    private Orders_Services servicesOrder;


    @Override
    public void initView() {
        setContentView(R.layout.module_activity_contacts_personlist);
        // Created before the adapter and before any load, so getGroupCount sees an empty list
        // rather than null.
        mDatas = new ArrayList<>();

        mServices = new Account_Services(this);
        servicesOrder = new Orders_Services(this);

        //判断上一界面
        mFromClassName = getIntent().getStringExtra("FROM_CLASSNAME");
        if (mFromClassName != null) {

            // SERVICE_TYPE is read only for a ServicesDetail caller; any other non-null caller
            // supplies OrderType instead, so at most one of the two fields is set.
            if (mFromClassName.equals(ServicesDetail.class.getName())) {
                mServiceType = getIntent().getStringExtra("SERVICE_TYPE");
            } else {
                mOrderType = getIntent().getStringExtra("OrderType");
            }
            mId = getIntent().getStringExtra("ID");
            mStatus = getIntent().getStringExtra("STATUS");
            mStatusName = getIntent().getStringExtra("STATUS_NAME");
        }

        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.home_item_contacts));
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mELvShowContacts = (ExpandableListView) findViewById(R.id.elv_contacts);
        mRlEditText = (RelativeLayout) findViewById(R.id.rl_editText);

        // Removes the built-in expand indicator because getGroupView draws its own up and down
        // arrows.
        mELvShowContacts.setGroupIndicator(null);
        mAdapter = new CustomAdapter();
        mELvShowContacts.setAdapter(mAdapter);

        // The inherited connectivity flag picks the source: online shows loading and the reply
        // arrives later on Contacts_handler, offline parses the JSON cached under "Contarcts" at
        // once.
        if(iSInternetState) {
            showLoading();
            mServices.GetContarcts(mTel, mToken, mPid, Contacts_handler);
        }else{
            String contacts = ACache.get(this).getAsString("Contarcts");
            // A missing or unparsable cache throws, is caught and printed, and leaves the list
            // empty.
            try {
                JSONDeserialize<Contacts_Group>jsonDeserialize=new JSONDeserialize<Contacts_Group>(Contacts_Group.class,contacts);
                List<Contacts_Group> lists= (List<Contacts_Group>) jsonDeserialize.toObjects();
                mDatas.clear();
                mDatas.addAll(lists);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mRlEditText.setOnClickListener(this);

        mELvShowContacts.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Returning true consumes the click, so a group whose Contacts is null or empty
                // never expands. Otherwise the data is refreshed so group rows redraw, and false
                // lets the list toggle expansion.
                if ((mDatas.get(groupPosition)).Contacts == null || (mDatas.get(groupPosition)).Contacts.size() <= 0) {
                    return true;
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        mELvShowContacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // The picked contact is kept in fields because the dispatch confirm callback reads
                // name, tel and staffId later.
                name = mDatas.get(i).Contacts.get(i1).Name;
                staffId = mDatas.get(i).Contacts.get(i1).Id;
                tel = mDatas.get(i).Contacts.get(i1).Tel;
                // A ServicesDetail caller gets the picked contact plus its own extras in
                // ServicesFee, with From set to "1", and this screen finishes. OrderDetail and
                // HouseInspectionDetails callers get a confirm dialog. Any other caller, such as
                // Home, only stores the picked fields.
                if (mFromClassName.equals(ServicesDetail.class.getName())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("From", "1");
                    map.put("ID", mId);
                    map.put("name", name);
                    map.put("staffId", staffId);
                    map.put("tel",tel);
                    map.put("SERVICE_TYPE", mServiceType);
                    map.put("FROM_CLASSNAME", mFromClassName);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    gotoActivityAndFinish(ServicesFee.class.getName(),map);
                }else  if (mFromClassName.equals(HouseInspectionDetails.class.getName()) ||
                        mFromClassName.equals(OrderDetail.class.getName())) {
                    dispatchOrderDialog(name);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The header back button returns to the caller by rebuilding its extras. ServicesDetail is
        // told the request came from Contacts, and HouseInspectionDetails gets back its OrderType.
        // OrderDetail and any other caller simply finish.
        switch (v.getId()) {
            case R.id.header_back:
                if(mFromClassName.equals(OrderDetail.class.getName())) {
                    finish();
                }else if(mFromClassName.equals(ServicesDetail.class.getName())){
                    HashMap<String,String> map=new HashMap<>();
                    map.put("ID",mId);
                    map.put("SERVICE_TYPE",mServiceType);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    map.put("FROM_CLASSNAME",Contacts.class.getName());
                    gotoActivityAndFinish(ServicesDetail.class.getName(),map);
                }else if(mFromClassName.equals(HouseInspectionDetails.class.getName())) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ID", mId);
                    map.put("OrderType", mOrderType);
                    map.put("STATUS", mStatus);
                    map.put("STATUS_NAME", mStatusName);
                    gotoActivityAndFinish(HouseInspectionDetails.class.getName(),map);
                }else{
                    finish();
                }
                break;

            case R.id.rl_editText:
                // The search bar opens SearchContactResult with the caller's context so that
                // screen can return there. A Home caller passes only FROM_CLASSNAME, and any other
                // caller does nothing.
                if(mFromClassName.equals(OrderDetail.class.getName())){

                    HashMap<String , String> map = new HashMap<String , String>();
                    map.put("ID" , mId);
                    map.put("OrderType",mOrderType);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    map.put("FROM_CLASSNAME" , OrderDetail.class.getName());
                    gotoActivityAndFinish(SearchContactResult.class.getName() , map);
                }else if(mFromClassName.equals(ServicesDetail.class.getName())){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", mId);
                    map.put("SERVICE_TYPE", mServiceType);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    map.put("FROM_CLASSNAME", ServicesDetail.class.getName());
                    gotoActivityAndFinish(SearchContactResult.class.getName(), map);
                 }else if(mFromClassName.equals(HouseInspectionDetails.class.getName())){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("ID", mId);
                    map.put("OrderType", mOrderType);
                    map.put("STATUS",mStatus);
                    map.put("STATUS_NAME",mStatusName);
                    map.put("FROM_CLASSNAME", HouseInspectionDetails.class.getName());
                    gotoActivityAndFinish(SearchContactResult.class.getName(), map);
                }else if(mFromClassName.equals(Home.class.getName())){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("FROM_CLASSNAME", Home.class.getName());
                    gotoActivityAndFinish(SearchContactResult.class.getName(), map);
                }
                break;
        }
    }

    /**
     * Groups are the Contacts_Group entries and children are each group's Contacts list, read live
     * from mDatas; a null Contacts list counts as zero children.
     */
    private class CustomAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return mDatas.get(i).Contacts == null ? 0 : mDatas.get(i).Contacts.size();
        }

        @Override
        public Contacts_Group getGroup(int i) {
            return mDatas.get(i);
        }

        @Override
        public com.zenrotec.business.Entities.Contacts getChild(int i, int i1) {
            return mDatas.get(i).Contacts.get(i1);
        }

        @Override
        public long getGroupId(int i) {
            // Ids are plain positions, and hasStableIds returns false because they change whenever
            // the list is refilled.
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            BaseViewHolder holder = BaseViewHolder.get(Contacts.this, view, viewGroup, R.layout.module_list_item_contacts_group, i);
            // Only the first group gets the parent icon; every later group gets the child icon.
            if (i == 0) {
                ((ImageView) holder.getView(R.id.iv_contacts_parent)).setImageResource(R.mipmap.contacts_parent);
            } else {
                ((ImageView) holder.getView(R.id.iv_contacts_parent)).setImageResource(R.mipmap.contacts_child);
            }
            final Contacts_Group group = mDatas.get(i);
            // The label shows the group name and its child count: a group "Sales" holding 3
            // contacts shows "Sales(3)", and a null list shows "(0)".
            holder.setText(R.id.tv_contacts_group, group.Name + (group.Contacts != null ?
                    ("(" + mDatas.get(i).Contacts.size() + ")") : "(0)"));
            // The arrow follows the list's current expansion state, which the group-click refresh
            // redraws.
            if (mELvShowContacts.isGroupExpanded(i)) {
                ((ImageView) holder.getView(R.id.iv_arrows)).setImageResource(R.mipmap.up_arrows);
            } else {
                ((ImageView) holder.getView(R.id.iv_arrows)).setImageResource(R.mipmap.down_arrows);
            }
            return holder.getConvertView();
        }

        @Override
        public View getChildView(final int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            BaseViewHolder holder = BaseViewHolder.get(Contacts.this, view, viewGroup, R.layout.module_list_item_contacts, i1);
            final com.zenrotec.business.Entities.Contacts contacts = mDatas.get(i).Contacts.get(i1);
            holder.setText(R.id.tv_contacts_name, contacts.Name)
                    .setText(R.id.tv_contacts_groupPath, contacts.GroupPath);
            ImageView picView = (ImageView) holder.getView(R.id.iv_pic) ;
            // Rows are recycled, so both branches set the picture: a server image built by
            // GetImageUrl when ImageMid is non-empty, else the default, so a reused row never
            // keeps an old photo.
            if(!TextUtils.isEmpty(contacts.ImageMid)){
                Glide.with(Contacts.this).load(mServices.GetImageUrl(contacts.ImageMid)).into(picView);
            }else{
                picView.setImageResource(R.mipmap.default_pic);
            }

            ImageButton callButton = ((ImageButton) holder.getView(R.id.ibtn_contacts_call));
            // Visibility is set in both branches for the same recycling reason; IsHide removes the
            // call button entirely.
            if (contacts.IsHide) {
                callButton.setVisibility(View.GONE);
            } else {
                callButton.setVisibility(View.VISIBLE);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty Tel shows a tip instead of dialing. ACTION_DIAL only opens the
                        // dialer with the number filled in and places no call itself.
                        if (TextUtils.isEmpty(contacts.Tel)) {
                            showTip(getString(R.string.no_contact_tel), 0);
                            return;
                        }
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts.Tel)));
                    }
                });
            }
            return holder.getConvertView();
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Children must be selectable, or onChildClick would never fire.
            return true;
        }
    }

    /**
     * 二次指派工单
     */
    private void dispatchOrderDialog(final String name) {
        // The confirm prompt shows the picked name. Confirm sends twoWorkOrder only when the
        // caller was OrderDetail, using the inherited mTel, mToken and mSid with the order id and
        // the picked tel and staffId; the reply goes to two_addOrder_handler. Cancel does nothing.
        DialogUtils.secondConfirm(Contacts.this, "派单给： [ " + name + " ]", new DialogUtils.IDialogListener() {
            @Override
            public void confirm() {
                if (mFromClassName.equals(OrderDetail.class.getName())) {
                    showLoading("派单中");
                    servicesOrder.twoWorkOrder(mTel, mToken, mId, mSid, name, tel, staffId, two_addOrder_handler);
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Opened from Home, Back leaves. Otherwise Back returns to the caller as the header's back
     * button does.
     */
    @Override
    public void onBackPressed() {
        if (Home.class.getName().equals(mFromClassName)) { super.onBackPressed(); return; }
        // Passing the back button makes onClick take its header_back branch, so hardware Back and
        // the header button behave alike.
        onClick(mIBtnBack);
    }

    /**
     * Closes loading for every message. Either failure code shows a network error, and success
     * with a non-null list replaces mDatas and refreshes. A null payload or any other code leaves
     * the current list untouched.
     */
    Handler Contacts_handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case BaseServices.DATA_SUCCESS:
                    if(msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<Contacts_Group>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Reports the second-dispatch result. On success it opens OrderStatus without finishing this
     * screen, so it stays on the back stack.
     */
    Handler two_addOrder_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.twopaifaild));
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip(getString(R.string.twopaisuccess));
                    startActivity(new Intent(Contacts.this, OrderStatus.class));
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
