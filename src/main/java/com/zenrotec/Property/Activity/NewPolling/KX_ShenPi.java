/*
 * Hosts two paged fragments for a selected community and lets the user switch communities from a
 * drop-down list. The community list arrives in the launching intent, and its first entry is
 * selected by default. The selected community's ID is posted as sticky EventBus events, KX_DB and
 * KX_YB, so the fragments receive it even if they subscribe after posting. The events are posted
 * again on each switch. Tapping a header tab pages the ViewPager, and each page change recolours
 * the tabs, keeping tab text and page index in step.
 */
package com.zenrotec.Property.Activity.NewPolling;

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

import com.zenrotec.Property.Activity.eventbus.newpolling.KX_DB;
import com.zenrotec.Property.Activity.eventbus.newpolling.KX_YB;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.business.Entities.FeeQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class KX_ShenPi extends DefaultBaseActivity
{

    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private TextView mTvDB;
    private TextView mTvYB;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mViewPagerAdapter;
    private ImageView mIvArrows;
    private LinearLayout mLiSelectCom;
    /**
     * Communities passed in by the caller under the extra "CommunityData"; it backs both the
     * default selection and the drop-down list.
     */
    private List<FeeQuery> mCommunityDatas;
    private PopupWindow mPopupWindow;
    private View view;
    private String mCname;
    /**
     * ID of the selected community; the drop-down compares each row against it to mark the
     * selection.
     */
    private String mCid;

    @Override
    public void initView()
    {
        setContentView(R.layout.module_activity_newpolling_kxsp);
        // When the list is present, it must hold at least one entry, since entry 0 is read below.
        mCommunityDatas = (List<FeeQuery>) getIntent().getSerializableExtra("CommunityData");
        mFragments = new ArrayList<>();
        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvDB = (TextView) findViewById(R.id.tv_daiban);
        mTvYB = (TextView) findViewById(R.id.tv_yiban);
        mViewPager = (ViewPager) findViewById(R.id.vp_viewpager);
        mIvArrows = (ImageView) findViewById(R.id.iv_arrows);
        mLiSelectCom = (LinearLayout) findViewById(R.id.ll_select_community);

        if (mCommunityDatas!=null){
            mCid = mCommunityDatas.get(0).Id;
            mCname = mCommunityDatas.get(0).Name;
        }
        // With no community list, mCname stays null and the title is set from null.
        mTvTitle.setText(mCname);

        //默认第一页显示
        mTvDB.setTextColor(getResources().getColor(R.color.status_3));
        // The fragments, and the sticky events carrying mCid, are set up before the adapter is
        // attached.
        initFragments();
        initViewPager();
    }



    private void initViewPager()
    {
        // The pager simply returns the prepared fragment instances by position.
        mViewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return mFragments.get(position);
            }

            @Override
            public int getCount()
            {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
               // Swipes and tab taps both end here, so the tab colours always follow the current
               // page.
               resetTextColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


    private void initFragments()
    {
        // Index 0 is the first tab (tv_daiban) and index 1 the second (tv_yiban); onClick and
        // resetTextColor rely on this order.
        mFragments.clear();
        mFragments.add(new KX_ShenPi_Fragment_DB());
        mFragments.add(new KX_ShenPi_Fragment_YB());
        // Because these events are sticky, the last ID posted stays available to subscribers that
        // register later.
        EventBus.getDefault().postSticky(new KX_DB(mCid));
        EventBus.getDefault().postSticky(new KX_YB(mCid));
    }


    private void resetTextColor(int index)
    {
        // Both tabs are first set to the unselected colour, then the chosen one is set to
        // status_3; index 0 picks the first tab and any other index picks the second.
        mTvDB.setTextColor(getResources().getColor(R.color.status_5));
        mTvYB.setTextColor(getResources().getColor(R.color.status_5));
        if (index==0){
            mTvDB.setTextColor(getResources().getColor(R.color.status_3));
        }else {
            mTvYB.setTextColor(getResources().getColor(R.color.status_3));
        }
    }

    @Override
    public void initEvent()
    {
        // The activity handles all four clicks itself in onClick.
        mIBtnBack.setOnClickListener(this);
        mTvDB.setOnClickListener(this);
        mTvYB.setOnClickListener(this);
        mLiSelectCom.setOnClickListener(this);
    }


    /**
     * 下拉菜单
     */
    private void dropDownMenu(View toolbar) {
        // The popup and its inflated content view are created once and reused on later openings;
        // the settings below are applied again each time.
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow();
        }
        /*自定义布局*/
        if (view==null){
            view = LayoutInflater.from(this).inflate(R.layout.popupwindow_community,null);
        }
        /*PopupWindow宽度*/
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        /*PopupWindow高度*/
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        /*PopupWindow布局文件*/
        mPopupWindow.setContentView(view);
        /*设置PopupWindow可触摸*/
        mPopupWindow.setTouchable(true);
        /*设置PopupWindow背景*/
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        /*PopupWindow设置可以获取焦点，设置后可默认取消Back按键事件*/
        mPopupWindow.setFocusable(true);
        // Focusable and outside-touchable let a tap outside or the back key dismiss the popup,
        // which triggers the dismiss listener.
        mPopupWindow.setOutsideTouchable(true);
        /*PopupWindow关闭监听*/
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //PopupWindow取消后，背景恢复
                resetBackground(1);
                mIvArrows.setImageResource(R.mipmap.parking_down);
            }
        });
        // While the popup is open, the window is dimmed to alpha 0.5; the dismiss listener
        // restores alpha 1 and flips the arrow back down.
        mPopupWindow.setAnimationStyle(R.style.PopupWindow3);
        //设置PopupWindow背景半透明
        resetBackground(0.5f);
        // Each opening attaches a new adapter, so the list reflects the current mCid.
        initPopupView(view);

        /*显示PopupWindow*/
        mPopupWindow.showAsDropDown(toolbar);

    }

    private void initPopupView(View view) {
        ListView listview = (ListView) view.findViewById(R.id.lv_listview);
        // The arrow points up while the list is open.
        mIvArrows.setImageResource(R.mipmap.parking_up);
        listview.setAdapter(new SimAdapter());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择某一个小区
                if (!TextUtils.isEmpty(mCid)){
                    if (!mCid.equals(mCommunityDatas.get(position).Id)){
                        mCname = mCommunityDatas.get(position).Name;
                        mCid = mCommunityDatas.get(position).Id;
                        mTvTitle.setText(mCommunityDatas.get(position).Name);
                        //刷新数据
                        EventBus.getDefault().postSticky(new KX_DB(mCid));
                        EventBus.getDefault().postSticky(new KX_YB(mCid));
                    }
                }
                // The popup closes after any tap, whether or not the selection changed.
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Sets the whole window's alpha; FLAG_DIM_BEHIND is added on every call.
     */
    private void resetBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v)
    {
        // Views registered in initEvent are routed here by their ID.
        switch (v.getId())
        {
            case R.id.header_back:
                finish();
                break;
            case R.id.tv_daiban:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_yiban:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ll_select_community:
                //选择小区
                dropDownMenu(v);
                break;
        }
    }



    class SimAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no community list, the drop-down shows no rows.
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
            ViewHolder holder = null;
            // Row views are reused through the tag-held holder, so both selected and unselected
            // styles must be set on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(KX_ShenPi.this).inflate(R.layout.list_item_shenqing_community, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_community_name);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mCommunityDatas.get(position).Name);

            // The row whose ID matches mCid shows the iv image and bold status_3 text; the other
            // rows hide it and use normal status_5 text.
            if (mCid.equals(mCommunityDatas.get(position).Id)){
                holder.iv.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_3));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                holder.iv.setVisibility(View.GONE);
                holder.tvName.setTextColor(getResources().getColor(R.color.status_5));
                holder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            return convertView;
        }


        class ViewHolder {
            TextView tvName;
            ImageView iv;
        }
    }

}
