/*
 * Builds a purchase request from editable detail rows, a chosen community and a list of approvers,
 * then submits it through InventoryServices. initView seeds one numbered row and defaults to the
 * first community from the intent. SimpleAdapter mirrors every keystroke back into mDatas1 by
 * matching row labels. onEvent replaces the approver list and rebuilds its horizontal strip.
 * commit validates rows and approvers, opens the database and posts the request. HandlerCommit
 * then saves each approver locally and returns to CaiGou, so commit must have run before that
 * handler sees a success.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zenrotec.Property.Activity.eventbus.SelectMenCG;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.CaiGouList;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.InventoryServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class 采购申请
 */
public class CaiGouAdd extends DefaultBaseActivity {
    private ImageButton mIBtnBack,  mIBtnSelectMan;
    private TextView mTvCommit,mTvCount,mTvInsert,mTvSelectCommunity;
    private CustomerListView mLvTemple;
    private SimpleAdapter mAdapter;
    private EditText mEtRemark;
    /**
     * Approvers currently chosen; replaced wholesale by each SelectMenCG event and shrunk by the
     * strip's delete callback.
     */
    private List<ShenPiManDetails> mSelectedMans;
    private RecyclerView mRecyclerView;
    private RvApprovalAdapter mSelectManAdapter;
    private InventoryServices mServices;
    private SQLiteDatabase mDatabase;
    /**
     * Backing list for the detail rows; each row's tv label ("采购明细(n)") doubles as its key for
     * text watchers and deletion, so labels must stay unique.
     */
    private  ArrayList<CaiGouList>  mDatas1;
    /**
     * Scratch copy used only while renumbering rows after a delete.
     */
    private ArrayList<CaiGouList> mDatas2;
    private OptionsPickerView mPvSelectCommunity;
    /**
     * Id and name of the selected community; the id is sent with the purchase and to the approver
     * picker.
     */
    private String mCurCid,mCurCname;
    private List<FeeQuery> mCommunityDatas;
    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_caigou_add2);
        // The community list must hold at least one entry, since index 0 is read below without a
        // size check.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mDatas1 = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        mSelectedMans = new ArrayList<>();
        mServices = new InventoryServices(this);
        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        TextView tvName = (TextView) findViewById(R.id.tv_application_name);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLvTemple = (CustomerListView) findViewById(R.id.lv_listview);
        mEtRemark = (EditText) findViewById(R.id.et_remark);
        mTvInsert = (TextView) findViewById(R.id.tv_select_type);
        mIBtnSelectMan = (ImageButton) findViewById(R.id.ibtn_add);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        mTvSelectCommunity = (TextView) findViewById(R.id.tv_community_name);
        tvTitle.setText("采购申请");
        tvName.setText(mSname);
        mCurCid = mCommunityDatas.get(0).Id;
        mCurCname = mCommunityDatas.get(0).Name;
        mTvSelectCommunity.setText(mCurCname);
        // The guard prevents a second registration if initView runs again; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Always true on a fresh list; guarantees the form starts with one row labelled 1.
        if (mDatas1.isEmpty()){
            CaiGouList list = new CaiGouList("采购明细(1)", "", "", "", "", "");
            mDatas1.add(list);
        }
        initAdapter();
        initCommunityPicker();
    }

    private void initAdapter() {
        mAdapter = new SimpleAdapter();
        mLvTemple.setAdapter(mAdapter);
    }
    /**
     * MAIN delivery lets this handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEvent(SelectMenCG event){
        mSelectedMans = event.getSelectedMan();

        // Button and strip visibility follow the count: none shows only the add button, five or
        // more hides the add button, anything between shows both. For example, 3 approvers leaves
        // both visible.
        if (mSelectedMans.size()<=0){
            mRecyclerView.setVisibility(View.GONE);
            mIBtnSelectMan.setVisibility(View.VISIBLE);
        }else if (mSelectedMans.size()>=5){
            mIBtnSelectMan.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else {
            mIBtnSelectMan.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        initRecyclerAdapter();
    }
    /**
     * A new adapter is created on every event rather than updating the old one, so it always wraps
     * the current mSelectedMans instance.
     */
    private void initRecyclerAdapter() {
        mSelectManAdapter = new RvApprovalAdapter( CaiGouAdd.this,mSelectedMans);
        mRecyclerView.setAdapter(mSelectManAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager
                .HORIZONTAL,false));
        mSelectManAdapter.setOnItemDeleteListener(new RvApprovalAdapter.IDeleteItem() {
            @Override
            public void deteleItem(int pos) {
                mSelectedMans.remove(pos);
                mSelectManAdapter.notifyDataSetChanged();
                // Removing one approver drops the count below five, so the add button hidden by
                // onEvent is brought back.
                if(mIBtnSelectMan.getVisibility()==View.GONE){
                    mIBtnSelectMan.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mTvInsert.setOnClickListener(this);
        mIBtnSelectMan.setOnClickListener(this);
        mTvSelectCommunity.setOnClickListener(this);
        mEtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remark's character count, untrimmed.
                mTvCount.setText(String.valueOf(s.toString().length()));
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_commit:
                commit();
                break;
            // The new label number is the current size plus one, so with 2 rows the new row is
            // "采购明细(3)"; this stays unique because deletes renumber rows to 1..n.
            case R.id.tv_select_type:
                CaiGouList list = new CaiGouList("采购明细("+(mDatas1.size()+1)+")", "", "", "", "", "");
                mDatas1.add(list);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_community_name:
                mPvSelectCommunity.show();
                break;
            case  R.id.ibtn_add:
                // Passes the current approvers, the current community id and Status 1 as extras.
                startActivity(new Intent(this,ShenQingSelectMan.class).putExtra("SelectMenSQ", (Serializable) mSelectedMans).putExtra("CID",mCurCid).putExtra("Status",1));
                break;
        }
    }
    /**
     * Created as a field on the main thread, so handleMessage runs on the main looper and may show
     * tips and start activities.
     */
    Handler HandlerCommit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                   showTip("提交成功");
                    // One ContentValues is reused; every key is overwritten on each pass, so each
                    // insert carries only the current approver's fields.
                    ContentValues values = new ContentValues();
                    for (ShenPiManDetails manDetails: mSelectedMans) {
                        values.put("Tel",mTel);
                        values.put("ID",manDetails.ID);
                        values.put("Remark",manDetails.Remark);
                        values.put("STAFFNAME",manDetails.StaffName);
                        values.put("StaffImg",manDetails.StaffImg);
                        // Relies on mDatabase having been opened in commit before the request was
                        // sent.
                        mDatabase.insert("ShenPiManCG", null, values);
                    }
                   startActivity(new Intent(CaiGouAdd.this,CaiGou.class));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    showTip("提交失败，稍后请重新提交");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Rows are checked in order and the first row missing content (et1), amount (et4) or quantity
     * (et5) stops the whole submit with a tip. Brand and model may be empty. Approvers are checked
     * only after all rows pass. The database is opened and the request sent only when every check
     * passes.
     */
    private void commit(){
        String remarks = mEtRemark.getText().toString().trim();
        JSONArray shenpiArray = new JSONArray();
        JSONArray contentArray = new JSONArray();
        try {
            for (CaiGouList list:mDatas1
                 ) {
                JSONObject content = new JSONObject();
                if (!TextUtils.isEmpty(list.et1)){
                    content.put("Context", list.et1);

                }else {
                    showTip("采购内容不能为空");
                    return;
                }
                if (!TextUtils.isEmpty(list.et4)){
                    content.put("Money", list.et4);
                }else {
                    showTip("采购金额不能为空");
                    return;
                }
                if (!TextUtils.isEmpty(list.et5)){
                    content.put("Cnt", list.et5);
                }else {
                    showTip("采购数量不能为空");
                    return;
                }
                    content.put("Brand",list.et2);
                    content.put("Model",list.et3);
                contentArray.put(content);
            }
            if (mSelectedMans.isEmpty()){
                showTip("审批人不能为空");
                return;
            }
            for (ShenPiManDetails manDetails: mSelectedMans) {
                JSONObject chuangjianren = new JSONObject();
                // The server receives StaffID as the approval id, whereas the local table later
                // stores the ID field.
                chuangjianren.put("ApprovalID", manDetails.StaffID);
                chuangjianren.put("ApprovalName",manDetails.StaffName);
                shenpiArray.put(chuangjianren);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //创建数据库
        ZenroTecDBhelp db = new ZenroTecDBhelp(this);
        mDatabase = db.getWritableDatabase();
        mServices.commitPurchase(mTel,mToken,mCurCid,mSid,mSname,mTel,remarks,shenpiArray.toString(),contentArray.toString(),HandlerCommit);
    }
    /**
     * Binds mDatas1 rows to list items and writes edits back into them.
     */
    class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas1.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(CaiGouAdd.this).inflate(R.layout.list_item_caigou_moban,parent,false);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.tv1);
                holder.et11 = (EditText) convertView.findViewById(R.id.et11);
                holder.et22 = (EditText) convertView.findViewById(R.id.et22);
                holder.et33 = (EditText) convertView.findViewById(R.id.et33);
                holder.et44 = (EditText) convertView.findViewById(R.id.et44);
                holder.et55 = (EditText) convertView.findViewById(R.id.et55);
                holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            // With a single row the delete link is hidden, so the form never drops to zero rows
            // through this adapter.
            if (mDatas1.size()==1){
                holder.tvDelete.setVisibility(View.GONE);
            }else{
                holder.tvDelete.setVisibility(View.VISIBLE);
            }
            //binding
            holder.tv.setText(mDatas1.get(position).tv);
            holder.et11.setText(mDatas1.get(position).et1);
            holder.et22.setText(mDatas1.get(position).et2);
            holder.et33.setText(mDatas1.get(position).et3);
            holder.et44.setText(mDatas1.get(position).et4);
            holder.et55.setText(mDatas1.get(position).et5);

            holder.et11.clearFocus();
            holder.et22.clearFocus();
            holder.et33.clearFocus();
            holder.et44.clearFocus();
            holder.et55.clearFocus();
            SimpeTextWather et11 =new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Finds the row by the label currently shown in this holder instead of by
                    // position, so the edit lands on whichever row the recycled view now displays.
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            list.setEt1(s.toString());
                            break;
                        }
                    }
                }
            };
            SimpeTextWather et22 =  new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            list.setEt2(s.toString());
                            break;
                        }
                    }
                }
            };
            SimpeTextWather et33 =    new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            list.setEt3(s.toString());
                            break;
                        }
                    }
                }
            };
            SimpeTextWather et44 =  new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            list.setEt4(s.toString());
                            break;
                        }
                    }
                }
            };
            SimpeTextWather et55= new SimpeTextWather() {
                @Override
                public void afterTextChanged(Editable s) {
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            list.setEt5(s.toString());
                            break;
                        }
                    }
                }
            };

            // Deletes the row matching this item's label, then rebuilds the list with fresh
            // sequential labels while keeping the field values. With rows 1, 2 and 3, deleting 2
            // leaves old rows 1 and 3, which become "采购明细(1)" and "采购明细(2)".
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CaiGouList list : mDatas1) {
                        if (list.tv.equals(holder.tv.getText().toString())) {
                            mDatas1.remove(list);
                            break;
                        }
                    }
                    // renumber the remaining items
                    mDatas2 = (ArrayList<CaiGouList>) mDatas1.clone();
                    mDatas1.clear();
                    int i = 0;
                    for (CaiGouList list:mDatas2) {
                        CaiGouList list1 = new CaiGouList("采购明细("+(++i)+")", list.et1, list.et2, list.et3, list.et4, list.et5);
                        mDatas1.add(list1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            holder.et11.addTextChangedListener(et11);
            holder.et22.addTextChangedListener(et22);
            holder.et33.addTextChangedListener(et33);
            holder.et44.addTextChangedListener(et44);
            holder.et55.addTextChangedListener(et55);
            return convertView;
        }
        /**
         * Caches the label, delete link and five input fields of one inflated item.
         */
        class ViewHolder{
            TextView tv;
            TextView tvDelete;
            EditText et11;
            EditText et22;
            EditText et33;
            EditText et44;
            EditText et55;
        }
    }
    /**
     * 简化版本的textWatcher
     */
    public static abstract class  SimpeTextWather implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public abstract void afterTextChanged(Editable s) ;

    }

    /**
     * Bottom picker listing mCommunityDatas. Choosing an entry updates mCurCid, mCurCname and the
     * label by index options1.
     */
    private void initCommunityPicker() {
        mPvSelectCommunity  = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mCurCid = mCommunityDatas.get(options1).Id;
                mCurCname = mCommunityDatas.get(options1).Name;
                mTvSelectCommunity.setText(mCurCname);
            }
        }).setLayoutRes(R.layout.popupwindow_select_visitor_purpose, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
                final TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);
                final TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                tvTitle.setText("小区");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel position to the select listener
                        // above before the picker closes.
                        mPvSelectCommunity.returnData();
                        mPvSelectCommunity.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvSelectCommunity.dismiss();
                    }
                });
            }
        })
                .isDialog(false)
                .setOutSideCancelable(false)
                .build();
        mPvSelectCommunity.setPicker(mCommunityDatas);
    }
}
