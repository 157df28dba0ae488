/*
 * Shows one category of information articles as a list with pull-to-refresh and load-more.
 * onViewCreated picks the category ID from the "title" argument, sets up the list and sends the
 * first request. A refresh repeats that request with an empty cursor, while load-more sends the ID
 * of the last loaded item. Replies arrive as Messages at two Handlers: the refresh handler
 * replaces mDatas and the load-more handler appends to it, and each notifies the shared adapter
 * and stops the layout's indicator. Tapping a row opens InformationDetails with that item's URL,
 * image ID, title and description.
 */
package com.zenrotec.Property.Activity.Information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Information_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, and initEvent registers it on crl_information.
 */
public class Information extends Fragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    /**
     * 行业动态
     */
    private final static Integer INDUSTRY_NEWS = 100;

    /**
     * 法律法规
     */
    private final static Integer LAWS_REGULATIONS = 101;

    /**
     * 案例分析
     */
    private final static Integer CASE_ANALYSIS = 102;

    /**
     * 工程设备
     */
    private final static Integer ENGINEERING_EQUIPMENT = 103;

    /**
     * 客户服务
     */
    private final static Integer CUSTOMER_SERVICE = 104;

    /**
     * 求职招聘
     */
    private final static Integer JOB_ECRUITMENT = 106;

    /**
     * 信息标识
     */
    private Integer mInformationId = INDUSTRY_NEWS;

    /**
     * 信息 (刷新处理器)
     */
    Handler information_handler = new Handler() {
        // Handles replies to the first load and to pull-to-refresh. A non-null result replaces the
        // whole list. A null success result means there is no data: load-more is disabled,
        // mTvNoInformation becomes the ListView's empty view and the refresh layout is hidden.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends com.zenrotec.business.Entities.Information>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    } else{
                        crl_information.setLoadMoreEnabled(false);
                        can_content_view.setEmptyView(mTvNoInformation);
                        crl_information.setVisibility(View.GONE);
                    }
                    // Each branch calls refreshComplete, so the refresh indicator stops after a
                    // success and after either kind of failure.
                    crl_information.refreshComplete();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    // On failure msg.obj carries the error text shown in the toast, and mDatas is
                    // left unchanged.
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    crl_information.refreshComplete();
                    break;
                case BaseServices.DATA_FAILURE:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    crl_information.refreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 信息 (加载处理器)
     */
    private Handler information_more_handler = new Handler() {
        // Handles load-more replies by appending results after the existing items, so the list
        // grows page by page. A null result adds nothing but still ends the load-more indicator.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas.addAll((Collection<? extends com.zenrotec.business.Entities.Information>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                    }
                    crl_information.loadMoreComplete();
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    crl_information.loadMoreComplete();
                    break;
                case BaseServices.DATA_FAILURE:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    crl_information.loadMoreComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 信息列表
     */
    private ListView can_content_view;
    /**
     * 加载、刷新布局
     */
    private CanRefreshLayout crl_information;

    /**
     * The adapter and the handlers share the same mDatas instance. The handlers change mDatas in
     * place and then notify the adapter, rather than giving it a new list.
     */
    private BaseListViewAdapter<com.zenrotec.business.Entities.Information> mAdapter;
    private List<com.zenrotec.business.Entities.Information> mDatas;

    private TextView mTvNoInformation;

    /**
     * 接口服务
     */
    private Information_Services services;

    private GSApplication gsApplication;
    /**
     * initView reads the "title" entry from these arguments to choose which category to load.
     */
    public static Fragment getInstance(Bundle bundle) {
        Information in = new Information();
        in.setArguments(bundle);
        return in;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.module_activity_industry_information, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must come before initView, because its first request reads
        // gsApplication.getLabel().
        gsApplication = (GSApplication) getActivity().getApplication();

        initView(view);
        // initEvent runs after initView because crl_information is only assigned there.
        initEvent();
    }

    public void initView(View view) {
        services = new Information_Services(getActivity());

        // A title matching one of the six cases selects that category ID. A missing or unmatched
        // title keeps the default INDUSTRY_NEWS.
        String title = getArguments().getString("title");
        if (title != null) {
            switch (title) {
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
                default:
                    break;
            }
        }

        mTvNoInformation = (TextView) view.findViewById(R.id.tv_no_information);
        mDatas = new ArrayList<>();
        crl_information = (CanRefreshLayout) view.findViewById(R.id.crl_information);
        can_content_view = (ListView) view.findViewById(R.id.can_content_view);
        // convert fills one module_list_item_notification row for each item in mDatas.
        mAdapter = new BaseListViewAdapter<com.zenrotec.business.Entities.Information>(getActivity(), R.layout.module_list_item_notification, mDatas) {
            @Override
            public void convert(BaseViewHolder holder, com.zenrotec.business.Entities.Information dto) {
                // The cover image is requested only when TitleImageID is non-empty.
                // services.GetImageUrl turns the ID into the URL that ImageLoader loads into the
                // circular view.
                if (!TextUtils.isEmpty(dto.TitleImageID)) {
                    CircularImageView mShapeImageView = (CircularImageView) holder.getView(R.id.civ_information_cover);
                    ImageLoader.getInstance().displayImage(services.GetImageUrl(dto.TitleImageID), mShapeImageView, GSApplication.getInstance().imageOptions);
                }
                holder.setText(R.id.tv_information_title, dto.Title)
                        .setText(R.id.tv_information_description, dto.Description)
                        .setText(R.id.tv_information_preview, dto.PreviewCnt.toString());

                // ReleaseDate is shown as a date only, with a four-digit year, month and day
                // joined by hyphens. The time of day is dropped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sdf.format(dto.ReleaseDate);

                holder.setText(R.id.tv_information_date, dateString);
            }
        };
        can_content_view.setAdapter(mAdapter);
        can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InformationDetails.class);
                // position indexes mDatas directly, which matches the rows because the adapter
                // draws from the same list.
                intent.putExtra("url", mDatas.get(position).InfoUrl);
                intent.putExtra("PAGE_IMAGE", mDatas.get(position).TitleImageID);
                intent.putExtra("PAGE_TITLE_ORGIN", mDatas.get(position).Title);
                intent.putExtra("PAGE_DESCRIPTION_ORGIN", mDatas.get(position).Description);
                // from_home is sent as the string "false", not as a boolean extra.
                intent.putExtra("from_home", "false");
                startActivity(intent);
            }
        });

        // First page request. The empty string as the last argument means no cursor, and the reply
        // goes to information_handler, which replaces the list.
        services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, "", information_handler);
    }

    public void initEvent() {
        crl_information.setOnRefreshListener(this);
        crl_information.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // With no items there is no last ID to page from, so the load-more indicator is closed
        // without sending a request.
        if (mDatas.isEmpty()) {
            crl_information.loadMoreComplete();
            return;
        }
        // The last item's ID is the paging cursor. With ten items loaded, mDatas.get(9).ID is
        // sent, and information_more_handler appends the reply.
        services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, mDatas.get(mDatas.size() - 1).ID, information_more_handler);
    }

    @Override
    public void onRefresh() {
        // This is the same call as the first load, so a refresh fetches the first page again and
        // replaces any pages that were appended.
        services.Informations(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), mInformationId, "", information_handler);
    }
}
