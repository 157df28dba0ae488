/*
 * Shows a saved, not yet uploaded polling inspection record read back from the local SQLite cache.
 * initView reads the title, detail ID and template item list from the Intent, binds the views and
 * opens the database. initAdapter then fills the exception, photo and coordinate views from
 * NewPollingUploadTask. It also loads answers from NewPollingUploadTaskDetails into mHashMap,
 * which TemplateAdapter2 combines with the template items to draw the list. initEvent uses
 * mIBtnBack, which is set only in initView, so initView must run first.
 */
package com.zenrotec.Property.Activity.NewPolling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.ITFT;
import com.zenrotec.business.Services.BaseServices;

import java.util.HashMap;
import java.util.List;

//新版巡检缓存模板详情页面
public class CacheDetail extends DefaultBaseActivity {
    private String mFName;
    /**
     * Matched against the NDID column in both cached tables, so it selects the header rows and the
     * answer rows of the same record.
     */
    private String mDetailID;
    /**
     * Template items passed in as a Serializable extra; the adapter renders these and looks up
     * each item's cached answer in mHashMap.
     */
    private List<ITFT> mDatas;
    private TextView mTvTitle;
    private ImageButton mIBtnBack;
    private ListView mLv;
    private TemplateAdapter2 mAdapter;
    private TextView mTvIsError;
    private TextView mTvErrorTxt;
    private TextView mTvLocation1;
    private TextView mTvLocation2;
    private LinearLayout mLiPics;
    private TextView mTvExceptionPic;

    /**
     * 缓存的选项与填写内容
     */
    private HashMap<String, String> mHashMap;
    private ZenroTecDBhelp mHelp;
    /**
     * Obtained once in initView and used by both queries in initAdapter.
     */
    private SQLiteDatabase mDatabase;

    @Override
    public void initEvent() {
        // The click is handled in onClick, which finishes the activity.
        mIBtnBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_newpolling_cachedetail);
        mFName = getIntent().getStringExtra("FName");
        mDetailID = getIntent().getStringExtra("DetailID");
        // Unchecked cast: the "ITFT" extra must hold a serializable List of ITFT, or this line
        // throws ClassCastException.
        mDatas = (List<ITFT>) getIntent().getSerializableExtra("ITFT");
        // Keys are selected option IDs, each mapped to itself, or TFIDs mapped to entered text or
        // image text; all types share this one map.
        mHashMap = new HashMap<String, String>();

        mTvTitle = (TextView) findViewById(R.id.header_title);
        mIBtnBack = (ImageButton) findViewById(R.id.header_back);
        mLv = (ListView) findViewById(R.id.lv_listview);
        mTvIsError = (TextView) findViewById(R.id.tv_isException);
        mTvErrorTxt = (TextView) findViewById(R.id.tv_exception_content);
        mTvLocation1 = (TextView) findViewById(R.id.tv_location1);
        mTvLocation2 = (TextView) findViewById(R.id.tv_location2);
        mLiPics = (LinearLayout) findViewById(R.id.ll_exception_pic);
        mTvExceptionPic = (TextView) findViewById(R.id.tv_exception_pic);
        mHelp = new ZenroTecDBhelp(this);
        mDatabase = mHelp.getWritableDatabase();
        mTvTitle.setText(mFName);

        // Must stay after the view lookups and database setup above, because initAdapter uses
        // every one of them.
        initAdapter();
    }

    private void initAdapter() {
        // Every matching row rewrites the status, description and coordinate labels, so the last
        // row's values remain, while its pictures are added to any already in mLiPics.
        Cursor cursor = mDatabase.query("NewPollingUploadTask", null, "NDID=?", new String[]{mDetailID}, null, null, null);
        while (cursor.moveToNext()) {
            int isError = cursor.getInt(cursor.getColumnIndex("IsError"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            // An IsError value of 0 is displayed as "has exception: yes" and reveals the
            // description; any other value shows "no".
            if (isError == 0) {
                String remark = cursor.getString(cursor.getColumnIndex("Remark"));
                String remarkErrorImg = cursor.getString(cursor.getColumnIndex("RemarkErrorImg"));
                mTvIsError.setText("是否有异常：是");
                mTvErrorTxt.setVisibility(View.VISIBLE);
                mTvErrorTxt.setText("异常描述：" + remark);
                if (!TextUtils.isEmpty(remarkErrorImg)) {
                    // dip2px converts dp to pixels so thumbnail size and spacing match across
                    // screen densities.
                    int margin = Utility.dip2px(this, 12.0F);//设置图片间隔
                    int size = Utility.dip2px(this, 64.0F);//设置图片大小
                    mLiPics.setVisibility(View.VISIBLE);
                    mTvExceptionPic.setVisibility(View.VISIBLE);
                    // The stored value may list several images separated by commas, for example
                    // "a.jpg,b.jpg" gives two thumbnails.
                    if (remarkErrorImg.contains(",")) {//有多张
                        String[] split = remarkErrorImg.split(",");
                        for (String url : split) {
                            ImageView imageView = new ImageView(this);
                            mLiPics.addView(imageView);
                            // After addView without explicit params, LinearLayout assigns its own
                            // LayoutParams, so this cast is valid and the object can be edited and
                            // reapplied.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            params.width = size;
                            params.height = size;
                            params.topMargin = margin;
                            params.bottomMargin = margin;
                            imageView.setLayoutParams(params);
                            // A value containing a dot is loaded directly as a path or URL.
                            // Otherwise it is trimmed and turned into a URL by GetImageUrl, so "
                            // 123" is requested as GetImageUrl("123").
                            if (url.contains(".")) {
                                Glide.with(this).load(url).into(imageView);
                            } else {
                                String s = new BaseServices().GetImageUrl(url.trim());
                                Glide.with(this).load(s).into(imageView);
                            }
                        }
                    } else {//一张
                        ImageView imageView = new ImageView(this);
                        mLiPics.addView(imageView);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = size;
                        params.height = size;
                        params.topMargin = margin;
                        params.bottomMargin = margin;
                        imageView.setLayoutParams(params);
                        // Same dot test as the multi-image branch, applied to the whole single
                        // value.
                        if (remarkErrorImg.contains(".")) {
                            Glide.with(this).load(remarkErrorImg).into(imageView);
                        } else {
                            String s = new BaseServices().GetImageUrl(remarkErrorImg.trim());
                            Glide.with(this).load(s).into(imageView);
                        }
                    }
                }
            } else {
                mTvIsError.setText("是否有异常：否");
            }
            // Coordinates are written for every row, whatever its exception state.
            mTvLocation1.setText("经度：" + longitude);
            mTvLocation2.setText("纬度：" + latitude);
        }
        cursor.close();

        Cursor detailCursor = mDatabase.query("NewPollingUploadTaskDetails", null, "NDID=?", new String[]{mDetailID}, null, null, null);
        while (detailCursor.moveToNext()) {//遍历赋值Hashmap
            int type = detailCursor.getInt(detailCursor.getColumnIndex("Type"));
            switch (type) {
                // Single choice: the SelID is stored as both key and value, so the adapter can
                // test whether an option is selected by key lookup.
                case 1:
                    String SelID1 = detailCursor.getString(detailCursor.getColumnIndex("SelID"));
                    mHashMap.put(SelID1, SelID1);
                    break;
                case 2://复选
                    String SelId = detailCursor.getString(detailCursor.getColumnIndex("SelID"));
                    // Splits a comma-joined selection, for example "3,5", into keys "3" and "5"; a
                    // value without commas becomes one key.
                    if (SelId.contains(",")) {
                        String[] split = SelId.split(",");
                        for (String s : split) {
                            mHashMap.put(s, s);
                        }
                    } else {
                        mHashMap.put(SelId, SelId);
                    }
                    break;
                case 3://文本框内容
                    // Text answers are keyed by the field ID, so a later row for the same TFID
                    // replaces an earlier one.
                    String fId = detailCursor.getString(detailCursor.getColumnIndex("TFID"));
                    String Txt = detailCursor.getString(detailCursor.getColumnIndex("Txt"));
                    mHashMap.put(fId, Txt);
                    break;
                case 4://项目选项：照片
                    String fId1 = detailCursor.getString(detailCursor.getColumnIndex("TFID"));
                    // Photo fields store their image text under the field ID, in the same way as
                    // text fields.
                    String ImgTxt = detailCursor.getString(detailCursor.getColumnIndex("ImgTxt"));
                    mHashMap.put(fId1, ImgTxt);
                    // Debug output of each photo value and the running map size.
                    Log.e("ceshitupian", "imgTxt==" + ImgTxt);
                    Log.e("ceshitupian", "mHashMap==" + mHashMap.size());
                    Log.e("ceshitupian", "-----------------------");
                    break;
                default:
                    break;
            }
        }
        detailCursor.close();

        // Created only after both cursors are read and closed, so the adapter receives the
        // complete answer map.
        mAdapter = new TemplateAdapter2(this, mDatas, mHashMap);
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }
}
