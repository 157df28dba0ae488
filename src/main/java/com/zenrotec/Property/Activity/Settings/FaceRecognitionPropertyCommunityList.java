/*
 * Shows the communities returned by FaceServices.isOpenFace in a list and sends the user on to
 * FaceRecognitionToCamera for the tapped one. initView creates mDatas and binds the adapter to it
 * before starting the request, so the handler only has to refill that same list in place and
 * notify the adapter. A tap stores the row's Id in mCurrentCid. A row without a FaceMemberId goes
 * straight to the camera page; any other row first needs the confirm dialog. goToNextPage passes
 * FromClass "1", which makes the camera page's back button return to this list.
 */
package com.zenrotec.Property.Activity.Settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.FaceServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

/*此页面为已开通的小区*/
public class FaceRecognitionPropertyCommunityList extends DefaultBaseActivity {

    private ImageButton mIBtnBack;
    private TextView mTvTitle;
    private FaceServices mService;
    private ListView mLvOpenedCommunity;
    private List<FeeQuery> mDatas;
    private BaseListViewAdapter<FeeQuery> mAdapter;
    /**
     * Id of the last tapped row, set in the item click listener before goToNextPage or
     * secondConfirm can read it.
     */
    private String mCurrentCid;

    /**
     * Builder and dialog are created lazily on the first secondConfirm call and reused on later
     * calls.
     */
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_face_recognition_select_type);

        // The adapter is built over this exact list instance, so it must exist before initAdapter
        // and must be mutated in place rather than replaced.
        mDatas = new ArrayList<>();

        mService = new FaceServices(this);

        mTvTitle = findViewById(R.id.header_title);
        mIBtnBack = findViewById(R.id.header_back);
        mLvOpenedCommunity = findViewById(R.id.lv_listview);

        mTvTitle.setText("已开通小区");

        // The adapter is set up before the request starts, so mAdapter is already assigned when
        // the handler calls notifyDataSetChanged.
        initAdapter();

        // Without network no request and no loading indicator are started, and the list stays
        // empty.
        if (iSInternetState) {
            showLoading();
            mService.isOpenFace(mTel, mToken, mSid, GetPermissionCommunity);
        }

    }

    @Override
    public void initEvent() {
        mIBtnBack.setOnClickListener(this);
    }

    /**
     * 控件的点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the loading indicator for every message, including unknown what values, which
     * balances the showLoading call in initView. A DATA_SUCCESS with a null obj leaves the current
     * rows untouched. Both failure kinds show the same network error tip.
     */
    Handler GetPermissionCommunity = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // 操作成功后的处理
                    if (msg.obj != null) {
                        mDatas.clear();
                        // Unchecked cast: a successful isOpenFace result is expected to carry a
                        // List of FeeQuery.
                        mDatas.addAll((List<FeeQuery>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(getString(R.string.network_error));
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // 网络异常
                    showTip(getString(R.string.network_error));
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private void initAdapter() {
        mAdapter = new BaseListViewAdapter<FeeQuery>(this, R.layout.list_item_open_community, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, FeeQuery feeQuery) {
                TextView openState = holder.getView(R.id.tv_open_status);
                // The status label shows only for communities that already have a FaceMemberId;
                // both null and "" hide it.
                if (TextUtils.isEmpty(feeQuery.FaceMemberId))
                    openState.setVisibility(View.GONE);
                else
                    openState.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_community_name, feeQuery.Name);
            }
        };

        mLvOpenedCommunity.setAdapter(mAdapter);
        mLvOpenedCommunity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes mDatas directly, which is valid because the adapter is backed
                // by the same list.
                mCurrentCid = mDatas.get(position).Id;
                if (TextUtils.isEmpty(mDatas.get(position).FaceMemberId)) {
                    goToNextPage();
                } else {
                    secondConfirm();
                }
            }
        });
    }

    private void goToNextPage() {
        Intent intent = new Intent(FaceRecognitionPropertyCommunityList.this, FaceRecognitionToCamera.class);
        intent.putExtra("CommunityID", mCurrentCid);
        // Any non-empty FromClass makes FaceRecognitionToCamera send back to this list instead of
        // rebuilding a RoomPersonInfos page.
        intent.putExtra("FromClass", "1");
        startActivity(intent);
        // This page is finished rather than kept on the back stack; the camera page reopens it
        // when the user goes back.
        finish();
    }

    /*二次确认弹窗*/
    private void secondConfirm() {
        if (mBuilder == null)
            mBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh layout is inflated on every call and its listeners are attached here, so a
        // reused dialog always gets new content at the end of this method.
        View view = inflater.inflate(R.layout.dialog_second_confirm_face_info, null);
        TextView mTvCancel = view.findViewById(R.id.tv_cancel);
        TextView mTvConfirm = view.findViewById(R.id.tv_confirm);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
                mDialog.dismiss();
            }
        });
        // The dialog is created only once; later calls reuse it and replace its window content
        // below.
        if (mDialog == null)
            mDialog = mBuilder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // If there is no window, the dialog is still shown but without the custom layout or width.
        if (mDialog.getWindow() == null) {
            return;
        }
        // A ColorDrawable with its default color is transparent, so the inflated layout's own
        // background is what appears.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The dialog spans the screen width minus 20 px, e.g. 1080 px gives 1060 px.
        lp.width = Utility.getScreenWidthforPX(this) - 20;
        mDialog.getWindow().setAttributes(lp);

        // This is set after show(), because AlertDialog installs its own content when first shown,
        // and that would replace a view set earlier.
        mDialog.getWindow().setContentView(view);//用布局文件设置对话框
    }
}
