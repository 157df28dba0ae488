/*
 * Lets the user search a staff list passed in through the intent and pick one person from it.
 * initView reads the full list (extra "Size1") and the staff already chosen (extra "Size2"), and
 * collects the chosen IDs. Tapping the search text runs filterData on the trimmed input, which
 * refills mFilterDatas and binds CustomSortAdapter to it. Tapping a result checks the chosen IDs,
 * then posts a sticky SelectMenSearch event with that staff ID and closes the screen, so a
 * subscriber can still receive the choice if it registers after the post.
 */
package com.zenrotec.Property.Activity.inventory;

import android.text.TextUtils;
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
import com.zenrotec.Property.Activity.eventbus.SelectMenSearch;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.searchbox.CharacterParser;
import com.zenrotec.business.Entities.ShenPiManDetails;
import com.zenrotec.business.Services.BaseServices;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShenQingSelectManSearch extends DefaultBaseActivity {

    private TextView mTvSearch;
    private ImageButton mIBtnBack;
    private EditText mEtSearch;
    private ListView mLvContacts;
    private CustomSortAdapter mAdapter;
    /**
     * mFilterDatas holds the rows currently shown and is the adapter's only data source;
     * mSelectedDatas is the staff chosen before this screen opened and may be null.
     */
    private List<ShenPiManDetails> mFilterDatas,mSelectedDatas;//筛选数据源
    private CharacterParser mCharacterParser;
    private TextView mTvEmptyData;
    /**
     * IDs of the staff chosen before this screen opened; the item click uses its size for the
     * limit and contains() for the duplicate check.
     */
    private List<String> mSelectedIds;
    private List<ShenPiManDetails> mDatas;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_select_man_search);	// 设置视图
        // Both extras are cast unchecked; mDatas is the full list that every search scans.
        mDatas=(List<ShenPiManDetails>)getIntent().getSerializableExtra("Size1");
        mSelectedDatas=(List<ShenPiManDetails>)getIntent().getSerializableExtra("Size2");
        mFilterDatas=new ArrayList<>();
        mSelectedIds=new ArrayList<>();
        mCharacterParser = CharacterParser.getInstance();
        mTvSearch = (TextView)findViewById(R.id.tv_search);
        mIBtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        mEtSearch = (EditText)findViewById(R.id.et_filter);
        mLvContacts = (ListView)findViewById(R.id.lv_showContacts);
        mTvEmptyData = (TextView)findViewById(R.id.tv_no_data);
        // A null or empty extra leaves mSelectedIds empty, so any result can be picked.
        if (mSelectedDatas!=null&&!mSelectedDatas.isEmpty()){
            for (ShenPiManDetails man : mSelectedDatas){
                mSelectedIds.add(man.ID);
            }
        }

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mLvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The limit counts only staff chosen before this screen opened: with 5 IDs passed
                // in, every tap shows the tip and nothing is posted.
                if (mSelectedIds.size()>=5){
                    showTip("最多选择 5 人");
                    return;
                }
                // position indexes mFilterDatas, the same list the adapter draws, so it matches
                // the tapped row.
                if (mSelectedIds.contains(mFilterDatas.get(position).ID)){
                    showTip("该员工已选择");
                    return;
                }
                // Only the ID is sent; the event is sticky, so a later subscriber still gets it.
                EventBus.getDefault().postSticky(new SelectMenSearch(mFilterDatas.get(position).ID));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_back:
                finish();
                break;
            case R.id.tv_search:
                // Searching runs only on this tap, not while typing.
                String filterString = mEtSearch.getText().toString().trim();
                filterData(filterString);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are inspected: back finishes the screen and still passes on to
        // super, while Enter is consumed here and never reaches the focused view.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * A row matches when its StaffName contains the text, when that name converted by
     * CharacterParser.getSelling starts with it, or when its Remark contains it. For example, a
     * Remark of "Office A" matches the filter "Off" through contains. The matching is
     * case-sensitive.
     */
    private void filterData(String filterString) {
        mFilterDatas.clear();
        // Empty input clears the results and refreshes an existing adapter, but leaves the list
        // and empty-text visibility as they were.
        if (TextUtils.isEmpty(filterString)) {
            showTip("输入联系人姓名或管理处名称");
            if (mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
            return;
        } else {
            for (ShenPiManDetails details : mDatas){
                // Null entries are skipped; a null name or remark only rules out the tests on that
                // field.
                if (details!=null){
                    String name = details.StaffName;
                    String remark=details.Remark;
                    if ((name!=null&&(name.contains(filterString)
                            ||mCharacterParser.getSelling(name).startsWith(filterString)))
                            ||(remark!=null&&remark.contains(filterString))){// 过滤数据
                        mFilterDatas.add(details);
                    }
                }
            }
        }
        // With no match, the list is hidden and the empty text is shown instead.
        if (mFilterDatas.size()==0){
            mLvContacts.setVisibility(View.GONE);
            mTvEmptyData.setVisibility(View.VISIBLE);
        }else {
            mLvContacts.setVisibility(View.VISIBLE);
            mTvEmptyData.setVisibility(View.GONE);
            // One adapter is created lazily and reused; setAdapter is called again on each search
            // to rebind it to the refilled list.
            if (mAdapter==null){
                mAdapter=new CustomSortAdapter();
            }
            mLvContacts.setAdapter(mAdapter);
        }
    }

    private class CustomSortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFilterDatas==null?0:mFilterDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilterDatas==null?0:mFilterDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, and the holder caches their child views in the tag.
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ShenQingSelectManSearch.this).inflate(R.layout.module_list_item_contacts3, parent, false);
                viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_contacts_name);
                viewHolder.tvGroupPath = (TextView)convertView.findViewById(R.id.tv_contacts_groupPath);
                viewHolder.ivPic = (ImageView)convertView.findViewById(R.id.iv_pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //      	联系人图像
            ShenPiManDetails details=mFilterDatas.get(position);
            // A staff member with an image has it loaded by Glide from the URL that BaseServices
            // builds; the others get the default picture, which also replaces an image left on a
            // recycled row.
            if (!TextUtils.isEmpty(details.StaffImg)) {
                Glide.with(ShenQingSelectManSearch.this).load(new BaseServices().GetImageUrl(details.StaffImg)).into(viewHolder.ivPic);
            } else {
                viewHolder.ivPic.setImageResource(R.mipmap.default_pic);
            }
//            组别名称
            viewHolder.tvGroupPath.setText(details.Remark);
			viewHolder.tvName.setText(details.StaffName);
            return convertView;
        }

        class ViewHolder {
            TextView tvName,tvGroupPath;
            ImageView ivPic;
        }
    }

}
