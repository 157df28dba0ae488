/*
 * Hosts ZiChanFragmentInUse and ZiChanFragmentLingYong in a ViewPager and drives them through
 * sticky EventBus events instead of direct calls. initView reads the community list from the
 * intent and takes its first entry as the current community. It then posts a ZiChanInUseEvent with
 * the status and community id, plus a ZiChanLingYongEvent with the id, and only after that builds
 * the pager. The header opens a community popup and the first tab opens a popup that picks status
 * "1" or "2"; each choice updates the shared mCurrentCid, mCurrentCname or mStatus fields and
 * reposts the affected event. Both popups share one dismiss handler, which uses the isDrop flags
 * to restore the right arrow icon and undim the window.
 */
package com.zenrotec.Property.Activity.inventory;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.Activity.eventbus.ZiChanInUseEvent;
import com.zenrotec.Property.Activity.eventbus.ZiChanLingYongEvent;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 资产领用(我的)
 */
public class ZiChan extends DefaultBaseActivity implements PopupWindow.OnDismissListener{

    private ViewPager mViewPager;
    private ImageButton mIBtnBack;
    private ImageView mIv1;
    private ImageView mIv2;
    private TextView mTv1,mTv2;
    private TextView mTvTitle;
    /**
     * Community list passed in under the "CommunityData" extra. initView reads index 0, so the
     * list must hold at least one entry when the activity starts; SimAdapter alone tolerates a
     * null list.
     */
    private List<FeeQuery> mCommunityDatas;
    private PopupWindow mPopupWindow; // 社区
    private PopupWindow mPopupWindow2; // 资产类型
    private LinearLayout mLinearTitle;
    private LinearLayout mLinearTab;

    private List<Fragment> mFragments;
    /**
     * mStatus is only ever "1" or "2", set by the two rows of the type popup; it starts as "1",
     * the value the first row sets, and travels in every ZiChanInUseEvent.
     */
    private String mCurrentCid,mCurrentCname,mStatus = "1"; // 当前选中的社区ID、社区名称 状态
    /**
     * Record which popup is open, so that onDismiss, shared by both popups, restores only that
     * popup's arrow icon.
     */
    boolean isDrop1 = false;
    boolean isDrop2 = false;

    /**
     * The popup content views are inflated once and reused by every new PopupWindow that
     * dropDownMenu1 and dropDownMenu2 build, so their widgets keep state between openings.
     */
    View view,view2;
    RelativeLayout rl2,rl3;
    TextView tv2,tv3;
    ImageView iv2,iv3;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_inventory_my_zichan);
        mCommunityDatas =(List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mFragments = new ArrayList<>();
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mTv1 = (TextView) findViewById(R.id.tv1);
        mTv2 = (TextView) findViewById(R.id.tv2);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLinearTitle = (LinearLayout) findViewById(R.id.ll);
        mLinearTab = (LinearLayout) findViewById(R.id.ll_tab1);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mIv1 = (ImageView) findViewById(R.id.iv_arrows);
        mIv2 = (ImageView) findViewById(R.id.iv_arrows_green);

        // 初始化社区信息
        mCurrentCname = mCommunityDatas.get(0).Name;
        mCurrentCid = mCommunityDatas.get(0).Id;
        mTvTitle.setText(mCurrentCname);

        // 首次进入
        EventBus.getDefault().postSticky(new ZiChanInUseEvent(mStatus,mCurrentCid));
        EventBus.getDefault().postSticky(new ZiChanLingYongEvent(mCurrentCid));

        initViewPager();
    }

    private void initViewPager(){
        mTv1.setTextColor(getResources().getColor(R.color.status_3));
        // The isEmpty check stops a second call from adding duplicate fragments. Position 0 is the
        // in-use page and position 1 the LingYong page, which resetTextColor and onClick both
        // assume.
        if(mFragments.isEmpty()){
            mFragments.add(new ZiChanFragmentInUse());
            mFragments.add(new ZiChanFragmentLingYong());
        }

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

        });

        // Swipes restyle the tabs here; tab clicks go through setCurrentItem, which also ends up
        // in onPageSelected.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                resetTextColor(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Clears both tab colors to status_5, then highlights the selected tab with status_3. The
     * arrow beside the first tab is green only on page 0 and gray otherwise, since the type
     * dropdown opens only from page 0.
     */
    private void resetTextColor(int index) {
        mTv1.setTextColor(getResources().getColor(R.color.status_5));
        mTv2.setTextColor(getResources().getColor(R.color.status_5));
        if(index == 0) {
            mIv2.setImageResource(R.mipmap.down_green);
            mTv1.setTextColor(getResources().getColor(R.color.status_3));
        }else {
            mIv2.setImageResource(R.mipmap.down_gray);
            mTv2.setTextColor(getResources().getColor(R.color.status_3));
        }
    }

    @Override
    public void initEvent() {
        mTv2.setOnClickListener(this);
        mIBtnBack.setOnClickListener(this);
        mLinearTab.setOnClickListener(this);
        mLinearTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.ll:
                dropDownMenu1(v);
                break;
            case R.id.ll_tab1:
                // The first tab doubles as a dropdown trigger: a tap opens the type popup only
                // when page 0 is already showing, and otherwise just switches to page 0.
                if(mViewPager.getCurrentItem() == 0){
                    dropDownMenu2(v);
                }else {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv2:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /*下拉*/
    private void dropDownMenu1(View view) {
        // A fresh PopupWindow on every tap, anchored below the tapped view. The background
        // drawable, together with outside-touchable, lets a touch outside dismiss it, and that
        // dismissal reaches onDismiss.
        mPopupWindow = new PopupWindow();
        if(this.view == null){
            this.view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community,null);
        }
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(this.view);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        // Dims the activity to half opacity before the popup shows; onDismiss sets it back to 1.0.
        resetBackground(0.5f);
        initPopupView(this.view);
        mPopupWindow.showAsDropDown(view);
    }

    /*下拉*/
    private void dropDownMenu2(View view) {
        // Same setup as dropDownMenu1, but with the type layout kept in view2. The parameter named
        // view is the tapped tab used as the anchor, not the content view.
        mPopupWindow2 = new PopupWindow();
        if(view2 == null){
            view2 = LayoutInflater.from(this).inflate(R.layout.popupwindow_zichan,null);
        }
        mPopupWindow2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow2.setContentView(this.view2);
        mPopupWindow2.setTouchable(true);
        mPopupWindow2.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow2.setFocusable(true);
        mPopupWindow2.setOutsideTouchable(true);
        mPopupWindow2.setOnDismissListener(this);
        mPopupWindow2.setAnimationStyle(R.style.PopupWindow3);
        resetBackground(0.5f);
        initPopupView2(this.view2);
        mPopupWindow2.showAsDropDown(view);
    }

    /*社区选择弹窗*/
    private void initPopupView(View view) {
        // Set before the popup shows, so that onDismiss swaps mIv1 back to the down arrow.
        isDrop1 = true;
        mIv1.setImageResource(R.mipmap.parking_up);
        ListView listView = (ListView) view.findViewById(R.id.lv_listview);
        // A new adapter on every opening makes the list re-read mCurrentCid, so the check mark
        // follows the latest choice.
        listView.setAdapter(new SimAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title changes on any pick. State and events change only when the current id
                // is non-empty and differs from the picked id, so picking the community already
                // selected just closes the popup.
                mTvTitle.setText(mCommunityDatas.get(position).Name);
                if(!TextUtils.isEmpty(mCurrentCid)) {
                    if (!mCurrentCid.equals(mCommunityDatas.get(position).Id)) {
                        // 保存当前状态
                        mCurrentCname = mCommunityDatas.get(position).Name;
                        mCurrentCid = mCommunityDatas.get(position).Id;
                        // 发送数据给fragment
                        EventBus.getDefault().postSticky(new ZiChanInUseEvent(mStatus,mCurrentCid));
                        // Community changes repost both events and carry the current mStatus
                        // along, so the in-use page keeps its type choice.
                        EventBus.getDefault().postSticky(new ZiChanLingYongEvent(mCurrentCid));
                    }
                }
                mPopupWindow.dismiss();
            }
        });
    }

    /*资产类型选择弹窗*/
    private void initPopupView2(View view) {
        isDrop2 = true;
        mIv2.setImageResource(R.mipmap.up_green);
        rl2 = (RelativeLayout) view.findViewById(R.id.rl2);
        rl3 = (RelativeLayout) view.findViewById(R.id.rl3);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);
        // Highlights the row matching the first tab's current text. If the text matches neither
        // label, resetText is not called and the reused view keeps its earlier highlighting.
        switch (mTv1.getText().toString()){
            case "固定资产":
                resetText(2);
                break;
            case "易耗品":
                resetText(3);
                break;
        }

        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sets the status, relabels the first tab and reposts only
                // ZiChanInUseEvent with the unchanged community id, because only that event
                // carries the status.
                mStatus = "1";
                mTv1.setText("固定资产");
                // 发送数据给fragment
                EventBus.getDefault().postSticky(new ZiChanInUseEvent(mStatus,mCurrentCid));
                mPopupWindow2.dismiss();
            }
        });

        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus = "2";
                mTv1.setText("易耗品");
                // 发送数据给fragment
                EventBus.getDefault().postSticky(new ZiChanInUseEvent(mStatus,mCurrentCid));
                mPopupWindow2.dismiss();
            }
        });
    }

    /**
     * Resets both rows to normal status_5 text with hidden check icons, then emphasizes one row;
     * any value other than 2 selects row 3.
     */
    private void resetText(int which){
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        tv2.setTextColor(getResources().getColor(R.color.status_5));
        tv2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv3.setTextColor(getResources().getColor(R.color.status_5));
        tv3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        if(which == 2){
            iv2.setVisibility(View.VISIBLE);
            tv2.setTextColor(getResources().getColor(R.color.status_3));
            tv2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            iv3.setVisibility(View.VISIBLE);
            tv3.setTextColor(getResources().getColor(R.color.status_3));
            tv3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    /*设置背景透明度*/
    private void resetBackground(float bgAlpha){
        // Lowering the window attribute alpha with FLAG_DIM_BEHIND fades the whole activity
        // window: 0.5 while a popup shows, 1.0 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /*设置图标方向*/
    @Override
    public void onDismiss() {

        // Both popups report here. The flags, not which window was dismissed, decide which arrow
        // resets, and each flag is cleared so a later dismissal of the other popup leaves this
        // icon alone.
        if(isDrop1){
            isDrop1 = false;
            mIv1.setImageResource(R.mipmap.parking_down);
        }
        if(isDrop2){
            isDrop2 = false;
            mIv2.setImageResource(R.mipmap.down_green);
        }
        resetBackground(1.0f);
    }

    /**
     * Lists the communities and marks the one whose Id equals mCurrentCid.
     */
    class SimAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list yields an empty list instead of failing.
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
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in the view tag, which avoids repeated
            // findViewById calls.
            if(convertView == null){
                convertView = LayoutInflater.from(ZiChan.this).inflate(R.layout.list_item_shenqing_community,parent,false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(mCommunityDatas.get(position).Name);
            // Both branches set the icon, color and typeface explicitly because a recycled row
            // still carries the previous row's styling. mCurrentCid must be non-null here.
            if(mCurrentCid.equals(mCommunityDatas.get(position).Id)){
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return convertView;
        }
        class ViewHolder{
            TextView tvName;
            ImageView iv;
        }
    }
}
