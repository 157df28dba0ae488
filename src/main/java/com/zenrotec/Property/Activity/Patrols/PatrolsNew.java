/*
 * Shows the patrol screen as two swipeable pages, today's tasks and history, and colours the label
 * of the selected page green. initView opens the local database, builds the fragments and the
 * pager, then asks the server for the red-dot reminder list, whose reply arrives on
 * HandlerGetSmallRedWarn. If that list holds type 1, a request to delete that reminder is sent.
 * Pressing back checks the PatrolUpdateCacheDatas table for rows under the current user's Tel and
 * asks for confirmation before closing if any exist. The database opened in initView is closed in
 * onDestroy.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.CloseDialog;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.MyViewPager;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.adapter.MFragmentPagerAdapter;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.business.Services.Account_Services;
import com.zenrotec.business.Services.BaseServices;

import java.util.ArrayList;
import java.util.List;

public class PatrolsNew extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTodayTask;
    private TextView mTvHistoryTask;
    private MyViewPager mViewPager;
    private ArrayList<Fragment> fragmentArrayList;
    private RelativeLayout mReTip;
    private ImageView mIvTipClose;
    private SQLiteDatabase db;
    /**
     * Type values from the latest red-dot reply, in the order the server sent them.
     */
    private List<Integer> mRedDots;
    private Account_Services mService;
    private List<SmallRedDot> mDatas2;
    /**
     * A plain Handler with no handleMessage override, so any reply to the delete request is
     * dropped.
     */
    private Handler handlerDelSmallRedWarn;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_patrols_vp_tab);
        // Kept open for the activity's lifetime so isExistingNoUploadTask can query it on each
        // back press.
        db = new ZenroTecDBhelp(this).getReadableDatabase();
        mService = new Account_Services(this);
        mRedDots = new ArrayList<>();
        mDatas2 = new ArrayList<>();
        handlerDelSmallRedWarn = new Handler();
        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.home_item_Patrols));
        mReTip = (RelativeLayout) findViewById(R.id.rl_tip);
        mIvTipClose = (ImageView) findViewById(R.id.iv_close);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mTvTodayTask = (TextView) findViewById(R.id.tv_patrol_job);
        mTvHistoryTask = (TextView) findViewById(R.id.tv_patrol_history);
        mViewPager = (MyViewPager) findViewById(R.id.vPager);
        // Must run before initViewPager, because the adapter is built from fragmentArrayList,
        // which is still null until initFragment runs.
        initFragment();
        initViewPager();
        // The result comes back as a Message on HandlerGetSmallRedWarn.
        mService.GetSmallRedWarn(mTel, mToken, mSid, mPid, HandlerGetSmallRedWarn);
    }

    /**
     * Only DATA_SUCCESS is acted on, and any other what code is ignored.
     */
    Handler HandlerGetSmallRedWarn = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // Both lists are cleared first so a repeated reply replaces the earlier
                        // data instead of adding to it.
                        mDatas2.clear();
                        mDatas2.addAll((List<SmallRedDot>) msg.obj);
                        int mDataSize = mDatas2.size();
                        mRedDots.clear();
                        // Example: a reply with Types [2, 1, 3] gives mRedDots [2, 1, 3], which
                        // contains 1, so exactly one delete request with "1" is sent.
                        for (int i = 0; i < mDataSize; i++) {
                            mRedDots.add(i, mDatas2.get(i).Type);
                        }
                        // Clear the red dot of type 1 once it has been seen
                        if (mRedDots.contains(1)) {
                            // The identity for the delete is taken from UserInformation and the
                            // application label, not from the inherited fields used for the fetch.
                            mService.DelSmallRedWarn(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, UserInformation.getUserInfo().Pid, "1", handlerDelSmallRedWarn);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The insertion order fixes the page indexes: 0 is PatrolTask2 and 1 is PatrolHistory.
     * MyOnClickListener and onPageSelected depend on these numbers.
     */
    private void initFragment() {
        fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new PatrolTask2());
        fragmentArrayList.add(new PatrolHistory());
    }

    private boolean isExistingNoUploadTask() {
        Cursor cursor = db.query("PatrolUpdateCacheDatas", null, "Tel=?", new String[]{UserInformation.getUserInfo().Tel}, null, null, null);
        // moveToFirst returns false on an empty cursor, so the method returns true when at least
        // one cached row exists for this Tel. The cursor is closed before returning.
        boolean existing = cursor.moveToFirst();
        cursor.close();
        return existing;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back) {
            if (isExistingNoUploadTask()) {
                // Confirming in the dialog finishes the activity, and dismissing it leaves the
                // activity open.
                showDialog();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.iv_close) {
            mReTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
        mIvTipClose.setOnClickListener(this);
        mTvTodayTask.setOnClickListener(new MyOnClickListener(0));
        mTvHistoryTask.setOnClickListener(new MyOnClickListener(1));
    }

    private void showDialog() {
        new CloseDialog(this, "有上传的任务,确认退出？").setDialogCallback(new CloseDialog.Dialogcallback() {
            @Override
            public void dialogdo() {
                finish();
            }

            @Override
            public void dialogDismiss() {
            }
        });
    }

    private void initViewPager() {
        MFragmentPagerAdapter adapter = new MFragmentPagerAdapter(getSupportFragmentManager(), fragmentArrayList);
        mViewPager.setAdapter(adapter);
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setCurrentItem(0);
        // The first label is coloured by hand because the page listener is added only after
        // setCurrentItem(0), so onPageSelected does not fire for the first page.
        resetTextViewTextColor();
        mTvTodayTask.setTextColor(getResources().getColor(R.color.green_1));
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Sets both labels to the base colour, and callers then highlight the one that is selected.
     */
    private void resetTextViewTextColor() {
        mTvTodayTask.setTextColor(getResources().getColor(R.color.transparent_1));
        mTvHistoryTask.setTextColor(getResources().getColor(R.color.transparent_1));
    }

    @Override
    protected void onDestroy() {
        if (db != null) db.close();
        super.onDestroy();
    }

    /**
     * 重写OnPageChangeListener
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {

            // Both labels are reset first, so only the label for position 0 or 1 ends up green.
            resetTextViewTextColor();
            switch (position) {
                case 0://切换到第一个窗体视图
                    mTvTodayTask.setTextColor(getResources().getColor(R.color.green_1));
                    break;
                case 1://切换到第二个窗体视图
                    mTvHistoryTask.setTextColor(getResources().getColor(R.color.green_1));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Tapping a label moves the pager to a fixed page index, and the resulting onPageSelected call
     * recolours the labels.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private final int index;

        public MyOnClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }
}
