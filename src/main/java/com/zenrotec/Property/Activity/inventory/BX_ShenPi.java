/*
 * Shows two fragment pages in a ViewPager, switched by two tab labels, under a title that names
 * the selected community, and offers a popup list for picking another community. The community
 * list comes in as a serializable intent extra, and its first entry sets the starting id and name.
 * Those are posted as sticky BX_DB and BX_YB events, so a fragment that registers later, as the DB
 * page does, still receives them. Picking a different community in the popup, or getting a new
 * intent while the online flag is set, posts fresh events so both pages reload. The tab label
 * colors follow the selected page.
 */
package com.zenrotec.Property.Activity.inventory;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.BX_DB;
import com.zenrotec.Property.Activity.eventbus.BX_YB;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Descriptions:  财产保修 ==> 审批
 */
public class BX_ShenPi extends DefaultBaseActivity {

    private TextView mTvDB;     // 待办的
    private TextView mTvYB;     // 已办的
    private ViewPager mViewPager;
    private FragmentPagerAdapter mViewPagerAdapter;
    private List<Fragment> mFragments;
    private TextView mTvTitle;
    private ImageButton mIBtnBack;

    // 社区选择
    private LinearLayout mLiSelectCom;
    private ImageView mIvArrows;                                    // 下拉箭头
    private PopupWindow mPopupWindow;                               // 弹窗
    private List<FeeQuery> mCommunityDatas;                         // 社区列表
    /**
     * Popup content view, inflated on the first open and reused on later opens.
     */
    private View view;
    /**
     * Id of the selected community; it stays null when the extra is absent or empty, and then the
     * popup selection and onNewIntent post nothing.
     */
    private String mCid;
    private String mCname;

    @Override
    public void initView() {

        setContentView(R.layout.module_activity_inventory_bxsp);

        // getSerializableExtra returns null when the extra is absent, so later code must allow for
        // a null list.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");

        mFragments = new ArrayList();
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvDB = (TextView) findViewById(R.id.tv_daiban);
        mTvYB = (TextView) findViewById(R.id.tv_yiban);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mIvArrows = (ImageView) findViewById(R.id.iv_arrows);
        mLiSelectCom = (LinearLayout) findViewById(R.id.ll_select_community);

        // Only a non-empty list gives a starting community; otherwise mCid and mCname stay null.
        if (mCommunityDatas != null && mCommunityDatas.size() > 0) {
            mCid = mCommunityDatas.get(0).Id;
            mCname = mCommunityDatas.get(0).Name;
        }
        mTvTitle.setText(mCname);

        // Highlights the first tab by hand, because onPageSelected is not fired for the page the
        // ViewPager starts on.
        mTvDB.setTextColor(getResources().getColor(R.color.status_3));
        // Fragments must be in mFragments before initViewPager builds the adapter that reads them
        // by index.
        initFragments();
        initViewPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // iSInternetState is a flag from the base activity; while it is false, a new intent
        // triggers no reload.
        if (iSInternetState) {
            if (!TextUtils.isEmpty(mCid)) {
                // These are plain posts, not sticky, so only subscribers registered at this moment
                // receive them.
                EventBus.getDefault().post(new BX_DB(mCid, mCname));
                EventBus.getDefault().post(new BX_YB(mCid, mCname));
            }
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Position maps straight to the mFragments index: 0 is the DB page and 1 is the YB page,
        // matching onClick and resetTextColor.
        mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Clearing first keeps repeated calls from adding a second pair of pages.
        mFragments.clear();
        mFragments.add(new BX_ShenPi_Fragment_DB());
        mFragments.add(new BX_ShenPi_Fragment_YB());

        // EventBus keeps the last sticky event of each type and hands it to a subscriber when it
        // registers, even though the fragments register after this post.
        EventBus.getDefault().postSticky(new BX_DB(mCid, mCname));
        EventBus.getDefault().postSticky(new BX_YB(mCid, mCname));
    }

    /**
     * 重置字体颜色
     */
    private void resetTextColor(int position) {
        // Both labels go back to the plain color and then only the selected one is highlighted;
        // any position other than 0 highlights the YB label.
        mTvDB.setTextColor(getResources().getColor(R.color.status_5));
        mTvYB.setTextColor(getResources().getColor(R.color.status_5));
        if (position == 0) {
            mTvDB.setTextColor(getResources().getColor(R.color.status_3));
        } else {
            mTvYB.setTextColor(getResources().getColor(R.color.status_3));
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mTvDB.setOnClickListener(this);
        mTvYB.setOnClickListener(this);
        mLiSelectCom.setOnClickListener(this);
    }

    /**
     * 下拉菜单弹窗 二级菜单
     */
    private void dropDownMenu(View v) {
        // The popup and its view are created once, but every open reapplies the settings, the
        // listener and a fresh adapter.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow();
        }

        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community, null);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(view);
        mPopupWindow.setTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Undoes what each open does: restores full window alpha and the down arrow that
        // initPopupView swapped out.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackground(1f);
                mIvArrows.setImageResource(R.mipmap.parking_down);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        // Dims the whole activity window to half opacity while the popup is showing.
        resetBackground(0.5f);
        initPopupView(view);
        mPopupWindow.showAsDropDown(v);
    }

    /**
     * 初始化弹窗中的社区列表
     */
    private void initPopupView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.lv_listview);
        mIvArrows.setImageResource(R.mipmap.parking_up);
        // A new adapter on every open lets the check mark reflect the current mCid.
        listView.setAdapter(new SimAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If no community is selected, a tap only closes the popup; tapping the community
                // that is already selected also just closes it without reposting.
                if (!TextUtils.isEmpty(mCid)) {
                    if (!mCid.equals(mCommunityDatas.get(i).Id)) {
                        mCname = mCommunityDatas.get(i).Name;
                        mCid = mCommunityDatas.get(i).Id;
                        mTvTitle.setText(mCommunityDatas.get(i).Name);
                        // A changed selection is posted to both pages so each one reloads for the
                        // new community.
                        EventBus.getDefault().post(new BX_DB(mCid, mCname));
                        EventBus.getDefault().post(new BX_YB(mCid, mCname));
                    }
                }
                mPopupWindow.dismiss();
            }
        });

    }

    /**
     * 重置背景灰色
     */
    private void resetBackground(float alpha) {
        // The alpha applies to the activity window itself, so 0.5 dims everything behind the popup
        // and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.ll_select_community:
                dropDownMenu(v);
                break;
            case R.id.tv_daiban:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_yiban:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Lists the community names and marks the one whose Id equals mCid with bold highlighted text
     * and a visible icon.
     */
    class SimAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null community list gives zero rows rather than an exception.
            return mCommunityDatas == null ? 0 : mCommunityDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommunityDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is recycled, caching its two views in a holder stored
            // as the row tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(BX_ShenPi.this).inflate(R.layout.list_item_shenqing_community, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mCommunityDatas.get(position).Name);

            // Rows exist only when the list is non-empty, and in that case mCid was set from its
            // first entry. Both branches set all three properties because a recycled row keeps the
            // look of its previous position.
            if (mCid.equals(mCommunityDatas.get(position).Id)) {
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(
                        Typeface.BOLD));
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(
                        Typeface.NORMAL));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView iv;
        }
    }

}
