/*
 * Lists information items of one category in a pull-to-refresh ListView and opens a tapped item in
 * InformationDetails. The Tab argument picks a category code that, with the user's Tel and the
 * application label, is sent to Information_Services.Informations. Replies arrive as Messages:
 * information_handler replaces the list on the first load and on refresh, while
 * information_more_handler appends pages requested with the ID of the last shown item. mDatas is
 * the one list behind both the adapter and the item click handler, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.zenrotec.Property.Activity.Information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Information;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Information_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InformationsFragment extends BaseFragment {

    private Information_Services services;
    /**
     * Stays INDUSTRY_NEWS when there is no Tab argument or its label matches no case in initView;
     * the codes 100 to 104 and 106 go to the service as the category.
     */
    private int mInformationId = INDUSTRY_NEWS;
    private static final int INDUSTRY_NEWS = 100;
    private static final int LAWS_REGULATIONS = 101;
    private static final int CASE_ANALYSIS = 102;
    private static final int ENGINEERING_EQUIPMENT = 103;
    private static final int CUSTOMER_SERVICE = 104;
    private static final int JOB_ECRUITMENT = 106;

    private ListView can_content_view;
    private List<Information> mDatas;
    private TextView mTvNoInformation;
    private TextView mTvNoNet;
    private SmartRefreshLayout mCrl;
    private BaseListViewAdapter<Information> mAdapter;
    private GSApplication gsApplication;

    /**
     * The bundle may carry a "Tab" string, which initView reads to choose the category.
     */
    public static Fragment getInstanse(Bundle bundle) {
        Fragment fragment = new InformationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_activity_industry_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // gsApplication is set only when the fragment has an activity; every request later reads
        // its label.
        if (getActivity() != null) {
            gsApplication = (GSApplication) getActivity().getApplication();
        }
        initView(view);
        initEvent();
    }

    public void initView(View view) {
        services = new Information_Services(getActivity());
        String type = null;
        if (getArguments() != null) {
            type = getArguments().getString("Tab");
        }

        // The switch compares the exact label text, so an unknown label leaves the default code.
        if (type != null) {
            switch (type) {
                case "行业动态":
                    mInformationId = INDUSTRY_NEWS;
                    break;
                case "法律法规":
                    mInformationId = LAWS_REGULATIONS;
                    break;
                case "案例分析":
                    mInformationId = CASE_ANALYSIS;
                    break;
                case "工程设备":
                    mInformationId = ENGINEERING_EQUIPMENT;
                    break;
                case "客户服务":
                    mInformationId = CUSTOMER_SERVICE;
                    break;
                case "求职招聘":
                    mInformationId = JOB_ECRUITMENT;
                    break;
            }
        }

        mTvNoInformation = (TextView) view.findViewById(R.id.tv_no_information);
        mTvNoNet = (TextView) view.findViewById(R.id.tv_no_net);

        mDatas = new ArrayList<>();
        mCrl = view.findViewById(R.id.refreshLayout);
        can_content_view = (ListView) view.findViewById(R.id.can_content_view);
        // Rows use module_list_item_notification; the cover is loaded with Glide only when
        // TitleImageID is non-empty, and ReleaseDate is shown as yyyy-MM-dd, so a release on 5
        // March 2021 shows 2021-03-05.
        mAdapter = new BaseListViewAdapter<Information>(getActivity(), R.layout.module_list_item_notification, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, Information information) {
                if (!TextUtils.isEmpty(information.TitleImageID)) {
                    CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.civ_information_cover);
                    Glide.with(getActivity()).load(services.GetImageUrl(information.TitleImageID)).into(circleImageView);
                }
                holder.setText(R.id.tv_information_title, information.Title).
                        setText(R.id.tv_information_description, information.Description).
                        setText(R.id.tv_information_preview, information.PreviewCnt.toString());
                holder.setText(R.id.tv_information_date, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(information.ReleaseDate));
            }
        };

        can_content_view.setAdapter(mAdapter);

        can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the extras InformationDetails reads; from_home is the text "false", so its
                // share button uses this item's URL, title, image and description.
                Intent intent = new Intent(getActivity(), InformationDetails.class);
                intent.putExtra("url", mDatas.get(i).InfoUrl);
                intent.putExtra("PAGE_IMAGE", mDatas.get(i).TitleImageID);
                intent.putExtra("PAGE_TITLE_ORGIN", mDatas.get(i).Title);
                intent.putExtra("PAGE_DESCRIPTION_ORGIN", mDatas.get(i).Description);
                intent.putExtra("from_home", "false");
                startActivity(intent);
            }
        });

        // iSInternetState, inherited from BaseFragment, decides the start: with no network the
        // no-net text is shown, the refresh layout hidden and no request is made.
        if (iSInternetState) {
            mTvNoNet.setVisibility(View.GONE);
            mCrl.setVisibility(View.VISIBLE);
            // An empty last ID asks for the first page; the reply goes to information_handler.
            services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, "", information_handler);
        } else {
            mTvNoNet.setVisibility(View.VISIBLE);
            mCrl.setVisibility(View.GONE);
        }
    }

    public void initEvent() {
        mCrl.setOnRefreshListener(this);
        mCrl.setOnLoadMoreListener(this);
    }

    /**
     * Serves both the first load and pull-to-refresh; the inherited mIsRefresh decides whether the
     * refresh animation must also be ended.
     */
    Handler information_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    if (mIsRefresh) {
                        mCrl.finishRefresh(false);
                    }
                    mCrl.setVisibility(View.GONE);
                    mTvNoInformation.setVisibility(View.VISIBLE);
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A non-null list replaces mDatas entirely, so a refresh never duplicates
                    // rows; a null one hides the list and shows the no-information text, and the
                    // refresh still ends as successful.
                    if (null != msg.obj) {
                        mDatas.clear();
                        // The cast is unchecked: the service must put a List of Information in
                        // msg.obj.
                        mDatas.addAll((List<Information>) msg.obj);
                        mCrl.setVisibility(View.VISIBLE);
                        mTvNoInformation.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mCrl.setVisibility(View.GONE);
                        mTvNoInformation.setVisibility(View.VISIBLE);
                    }
                    if (mIsRefresh) {
                        mCrl.finishRefresh(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, "", information_handler);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // An empty list has no last ID to page from, so load-more ends at once.
        if (mDatas.isEmpty()) {
            mCrl.finishLoadMore();
            return;
        }
        // Paging key is the last shown item's ID: with 20 rows, the ID at index 19; replies go to
        // information_more_handler so they append rather than replace.
        services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, mDatas.get(mDatas.size() - 1).ID, information_more_handler);
    }

    /**
     * Failure ends load-more as failed and shows a toast; a null result marks that no more data
     * exists, which stops further load-more; a list is appended to mDatas and the adapter
     * refreshed.
     */
    private Handler information_more_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    mCrl.finishLoadMore(false);
                    showToast("获取数据失败");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (null != msg.obj) {
                        mCrl.finishLoadMore(true);
                        mDatas.addAll((List<Information>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mCrl.setNoMoreData(true);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
