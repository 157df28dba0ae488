/*
 * Searches the locally stored property contacts by a name or phone fragment, lets the user pick
 * one as the inviter, and hands that inviter to the visitor record screen. initView opens a
 * readable database once, and initEvent wires the clicks plus a text watcher that only caches the
 * typed text in mFilterStr. The search runs only when the search label is tapped. queryPersonInfo
 * rebuilds mDatas, which SimpAdapter renders, and resetStatus keeps at most one entry checked
 * while copying it into the mInviter fields that the submit button forwards. Back, by button or
 * key, returns to PropertyContacts and finishes this screen.
 */
package com.zenrotec.Property.Activity.EntryManagement;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.business.Entities.Contacts;
import com.zenrotec.business.Services.BaseServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 询客通讯录搜索页面
 */

public class PropertyContactsSearch extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvSearch;
    private Button mBtnInputInfo;
    private EditText mEtSearch;
    private ListView mLvSearchResult;
    private ZenroTecDBhelp mHelp;
    private SQLiteDatabase mDatabase;
    /**
     * Rows matched by the last search, in cursor order; SimpAdapter and resetStatus both use it,
     * so a list position indexes straight into it.
     */
    private List<Contacts> mDatas;
    /**
     * Latest text of the search box; it stays null until the first edit.
     */
    private String mFilterStr;
    /**
     * IDs already added during the current search, used to drop rows whose ID repeats.
     */
    private List<String> mSid;
    /**
     * mSearchName is overwritten for every row read and the other mSearch fields for every
     * matching row, so after a search they hold the last such row's values.
     */
    private String mSearchName;
    private String mSearchTel;
    private String mSearchId;
    private String mSearchImage;
    private boolean mIsHide;
    /**
     * Selected inviter, set by resetStatus and null while nothing is checked; submitting needs a
     * non-empty name.
     */
    private String mInviterName;
    private String mInviterTel;
    private String mInviterId;
    private SimpAdapter mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_out_in_management_property_contacts_search);
        mSid = new ArrayList<String>();
        mDatas = new ArrayList<Contacts>();
        mIBtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mBtnInputInfo = (Button) findViewById(R.id.btn_input_info);
        mLvSearchResult = (ListView) findViewById(R.id.lv_listview);
        mHelp = new ZenroTecDBhelp(this);
        // This database handle is reused by every search.
        mDatabase = mHelp.getReadableDatabase();
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mBtnInputInfo.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is only cached here, so typing never starts a query by itself.
                mFilterStr = s.toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // TextUtils.isEmpty treats both null (never edited) and an empty box as empty.
                if (TextUtils.isEmpty(mFilterStr)) {
                    showTip("请输入人名或电话号码进行查找");
                } else {
                    queryPersonInfo(mFilterStr);
                }
                break;
            case R.id.btn_input_info:
                if (TextUtils.isEmpty(mInviterName)) {
                    showTip("请选择邀请人员");
                    return;
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("InviterName", mInviterName);
                hashMap.put("InviterTel", mInviterTel);
                hashMap.put("InviterID", mInviterId);
                // All four values travel as strings in the map given to gotoActivityAndFinish.
                hashMap.put("Status", "2");
                gotoActivityAndFinish(RecordVisitorInfo.class.getName(), hashMap);
                break;
            case R.id.ibtn_back:
                gotoActivityAndFinish(PropertyContacts.class.getName(), null);
                break;
            case R.id.iv_call:
                // mSearchTel is the Tel of the last row matched by the most recent search;
                // ACTION_DIAL only opens the dialer with the number filled in.
                if (TextUtils.isEmpty(mSearchTel)) {
                    showTip("该人员手机号为空");
                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mSearchTel)));
                }
                break;
        }
    }

    /**
     * 根据关键字从通讯录中获取相应的信息
     *
     * @param filter
     */
    private void queryPersonInfo(String filter) {
        // Both lists are cleared first, so a new search replaces the previous results rather than
        // appending to them.
        mSid.clear();
        mDatas.clear();
        // The search proceeds only if at least one row has StaffTel equal to mTel; otherwise it
        // reports no result.
        Cursor cursor = mDatabase.query("PropertyContacts", new String[]{"ID"}, "StaffTel=?", new String[]{mTel}, null, null, null);
        if (cursor.moveToFirst()) {
            // Every row of the table is read and then filtered in Java, not in SQL.
            Cursor senserCursor = mDatabase.query("PropertyContacts", new String[]{"ID,Tel,Name,Image,IsHide"}, null, null, null, null, null);
            if (senserCursor.moveToFirst()) {
                do {
                    mSearchName = (senserCursor.getString(senserCursor.getColumnIndex("Name")));
                    // The Name and Tel columns are matched, each as a case-sensitive substring.
                    String rowTel = senserCursor.getString(senserCursor.getColumnIndex("Tel"));
                    if (mSearchName.contains(filter) || (rowTel != null && rowTel.contains(filter))) {
                        mSearchTel = senserCursor.getString(senserCursor.getColumnIndex("Tel"));
                        mSearchId = senserCursor.getString(senserCursor.getColumnIndex("ID"));
                        mSearchImage = senserCursor.getString(senserCursor.getColumnIndex("Image"));
                        // Boolean.valueOf yields true only for the text "true" in any letter case;
                        // null or any other value makes IsHide false, so the call icon is shown.
                        mIsHide = Boolean.valueOf(senserCursor.getString(senserCursor.getColumnIndex("IsHide")));
                        // Only the first matching row for each ID is kept. For example, two rows
                        // with ID 7 that both match "Li" add one entry.
                        if (!mSid.contains(mSearchId)) {
                            mSid.add(mSearchId);
                            mDatas.add(new Contacts(mSearchId, mSearchName, mSearchTel, mSearchImage, mIsHide));
                        }
                    }
                } while (senserCursor.moveToNext());
                // On a match, show the submit button and bind the adapter. The item click listener
                // is set again on each search.
                if (mDatas.size() > 0) {
                    mBtnInputInfo.setVisibility(View.VISIBLE);
                    if (mAdapter == null) {
                        mAdapter = new SimpAdapter();
                    }
                    mLvSearchResult.setAdapter(mAdapter);
                    mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            resetStatus(position);
                        }
                    });
                } else {
                    // No row matched. The adapter is refreshed so that an already bound list
                    // redraws from the now empty mDatas.
                    mBtnInputInfo.setVisibility(View.GONE);
                    if (mAdapter == null) {
                        mAdapter = new SimpAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    showTip("暂无相关人员");
                }
            } else {
                // The table returned no rows, so this is handled the same as no match.
                mBtnInputInfo.setVisibility(View.GONE);
                if (mAdapter == null) {
                    mAdapter = new SimpAdapter();
                }
                mAdapter.notifyDataSetChanged();
                showTip("暂无相关人员");
            }
            senserCursor.close();
        } else {
            // No row has mTel as its StaffTel.
            mBtnInputInfo.setVisibility(View.GONE);
            if (mAdapter == null) {
                mAdapter = new SimpAdapter();
            }
            mAdapter.notifyDataSetChanged();
            showTip("暂无相关人员");
        }
        // Both cursors are closed once their branches finish.
        cursor.close();
    }

    /**
     * 重置选中邀请人
     *
     * @param position
     */
    private void resetStatus(int position) {
        // The tapped row is copied into the inviter fields first and cleared again below if it was
        // already checked.
        mInviterTel = mDatas.get(position).Tel;
        mInviterName = mDatas.get(position).Name;
        mInviterId = mDatas.get(position).Id;
        // Tapping the checked row unchecks it and leaves no inviter selected.
        if (mDatas.get(position).isChecked) {
            mInviterTel = null;
            mInviterName = null;
            mInviterId = null;
            mDatas.get(position).isChecked = false;
            mAdapter.notifyDataSetChanged();
            return;
        }
        // Otherwise every row is unchecked before the tapped one is checked, so at most one row is
        // checked. For example, with row 0 checked, tapping row 2 moves the check to row 2.
        for (Contacts info : mDatas) {
            info.isChecked = false;
        }
        mDatas.get(position).isChecked = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back navigates. The event still goes to super, so the default Back
        // handling runs too.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            gotoActivityAndFinish(PropertyContacts.class.getName(), null);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Renders mDatas directly, so changes to that list show after notifyDataSetChanged; item IDs
     * are simply positions.
     */
    class SimpAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Child views are inflated and looked up only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(PropertyContactsSearch.this).inflate(R.layout.list_item_child_personinfo, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tv_tel);
                holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.ivTel = (ImageView) convertView.findViewById(R.id.iv_call);
                holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_select_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(mDatas.get(position).Name);
            holder.tvTel.setText(mDatas.get(position).Tel);
            // Without ImageMid a default picture is shown; otherwise Glide loads the URL that
            // BaseServices builds from it.
            if (TextUtils.isEmpty(mDatas.get(position).ImageMid)) {
                holder.ivPic.setImageResource(R.mipmap.default_pic);
            } else {
                Glide.with(PropertyContactsSearch.this).load(new BaseServices().GetImageUrl(mDatas.get(position).ImageMid)).into(holder.ivPic);
            }
            // Every bind sets the icon explicitly, so a recycled view never keeps the previous
            // row's check state.
            if (mDatas.get(position).isChecked) {
                holder.ivSelected.setImageResource(R.mipmap.selected);
            } else {
                holder.ivSelected.setImageResource(R.mipmap.unselected);
            }
            // Hidden contacts get no call icon. Visible ones get their listener set again on each
            // bind, with this position captured, so a recycled view dials the row it now shows.
            if (mDatas.get(position).IsHide) {
                holder.ivTel.setVisibility(View.GONE);
            } else {
                holder.ivTel.setVisibility(View.VISIBLE);
                holder.ivTel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + mDatas.get(position).Tel)));
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds a row's child views so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            ImageView ivPic;
            TextView tvName;
            TextView tvTel;
            ImageView ivTel;
            ImageView ivSelected;
        }
    }

}
