/*
 * Shows the signed-in user's repair requests, complaints or internal news as a pull-to-refresh
 * list, with the current kind picked by a radio group. Each request goes through the one
 * Customer_Services object with the user's Tel, the app label, the user Id, a paging cursor and a
 * Handler. First-page loads (startup, tab switch, pull-down) pass an empty cursor and reply to
 * service_hander, which replaces the rows. Load-more passes the last row's Id and replies to
 * service_more_hander, which appends. The checked radio button is read again whenever rows are
 * bound, clicked or paged, so all three paths follow the current tab.
 */
package com.zenrotec.Property.Activity.Services;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.zenrotec.Property.Activity.InternalNews.InternalNewsDetail;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.shapeimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 客服中心
 */
@SuppressLint("SimpleDateFormat")
public class Services extends DefaultBaseActivity implements CanRefreshLayout.OnRefreshListener,CanRefreshLayout.OnLoadMoreListener{

    private CanRefreshLayout crl_services;//下拉刷新控件
    private ListView can_content_view;//数据显示列表
    private RadioGroup mRgpComplainAndRepair;//服务项选择器
    private RadioButton mComplains;//投诉服务（咨询）
    private RadioButton mRepairs;//报修服务
    private RadioButton mInternalNews;//社区资讯（咨询）
    /**
     * Set only on item click, to "投诉" when complaints is checked and to "报修" otherwise, then sent
     * to the next screen as type_name.
     */
    private String mTypeName;//项目的名字（作为跳转使用）
    /**
     * The adapter is built on this same list object, so every clear or addAll must be followed by
     * notifyDataSetChanged for the ListView to match it.
     */
    private List<CustomerServices> mDatas;//响应数据实体
    private BaseListViewAdapter<CustomerServices> mAdapter;//数据列表适配器

    private ImageButton header_back;
    /**
     * The one request object for all three lists; it is created before the listeners that use it
     * are registered.
     */
    private Customer_Services services;


    @Override
    public void initView() {

        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        this.setContentView(R.layout.activity_services);//设置layout

        services = new Customer_Services(this);

        header_back = (ImageButton) this.findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);

        mRgpComplainAndRepair = (RadioGroup) this.findViewById(R.id.rgp_repair_complain);
        mComplains = (RadioButton) this.findViewById(R.id.rbu_complain);
        mRepairs = (RadioButton)this.findViewById(R.id.rbu_repair);
        mInternalNews = (RadioButton)this.findViewById(R.id.rbu_internal_news);

        /**
         * 设置服务项选择监听器
         */
        mRgpComplainAndRepair.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch first sends the first-page request, then clears the list at once, so
                // the old tab's rows disappear while the reply is still pending.
                switch (checkedId){
                    case R.id.rbu_complain://投诉服务
                        // An empty cursor is passed here, while onLoadMore passes the Id of the
                        // last loaded row.
                        services.getComplainList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),UserInformation.getUserInfo().Id,"",service_hander);
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rbu_repair:
                        services.getRepairsList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),UserInformation.getUserInfo().Id, "",service_hander);
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rbu_internal_news:
                        services.getInternalNews(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, "", service_hander);
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // mDatas and mAdapter are assigned after the radio listener is registered; that listener
        // reads them only when it fires later.
        mDatas = new ArrayList<>();
        crl_services= (CanRefreshLayout)this.findViewById(R.id.crl_services);
        can_content_view = (ListView) this.findViewById(R.id.can_content_view);

        mAdapter = new BaseListViewAdapter<CustomerServices>(Services.this,R.layout.item_costomer_services,mDatas) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, CustomerServices customerServices) {
                CircularImageView civ_cover = (CircularImageView) baseViewHolder.getView(R.id.civ_services_cover);
                baseViewHolder.setText(R.id.tv_services_content,customerServices.Content);//投诉服务/报修内容实际是Content
                // A new formatter is made for every row bound, so rows share no formatter state.
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm");
                String createTime = sdf.format(customerServices.Created);
                baseViewHolder.setText(R.id.tv_services_date,createTime);//显示时间

                TextView tvHandle= (TextView) baseViewHolder.getView(R.id.tv_services_handling_information);
                // The label depends on which tab is checked when the row is bound, not when its
                // data arrived; this is why a tab switch clears the list and notifies the adapter.
                if (mRepairs.isChecked()) {
                    // Status "0" maps to 0, "1" maps to 1, and any other string leaves -1, which
                    // falls to the default case below.
                    int insideType =-1;
                    switch (customerServices.Status) {
                        case "0":
                            insideType = 0;
                            break;
                        case "1":
                            insideType = 1;
                            break;
                        default:
                            break;
                    }
                    switch (insideType){
                        case 0:
                            tvHandle.setText("未处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                        case 1:
                            tvHandle.setText("正在处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.red));
                            break;
                        // For example, Status "2" stays -1 and shows "已处理" in gray; only state 1
                        // is shown in red.
                        default:
                            tvHandle.setText("已处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                    }
                } else if (mComplains.isChecked()){
                    int insideType =-1;
                    switch (customerServices.Status){
                        case "0":
                            insideType = 0;
                            break;
                        case "1":
                            insideType = 1;
                            break;
                        default:
                            break;
                    }
                    switch (insideType){
                        case 0:
                            tvHandle.setText("未处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                        case 1:
                            tvHandle.setText("正在处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.red));
                            break;
                        default:
                            tvHandle.setText("已处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                    }
                } else {
                    int insideType = -1;
                    switch (customerServices.Status) {
                        case "0":
                            insideType = 0;
                            break;
                        case "1":
                            insideType = 1;
                            break;
                        default:
                            break;
                    }
                    switch (insideType) {
                        case 0:
                            tvHandle.setText("未处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                        case 1:
                            tvHandle.setText("已处理");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                            break;
                        default:
                            tvHandle.setText("关闭");
                            tvHandle.setTextColor(getResources().getColor(R.color.gray_dark));
                    }
                }
            }
        };
        can_content_view.setAdapter(mAdapter);
        can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Complaints and repairs open Communication; the news tab opens
                // InternalNewsDetail.
                if (mComplains.isChecked()||mRepairs.isChecked()) {
                    try {
                        mTypeName = mComplains.isChecked() ? "投诉" : "报修";
                        HashMap<String, String> params = new HashMap<>();
                        // The keys here are lowercase "id" and "Property_Id", while the news
                        // branch below uses "ID" and "CommunityId"; Content is sent in both
                        // branches.
                        params.put("id", mDatas.get(position).Id);//id
                        params.put("type_name", mTypeName);//页面名称
                        params.put("Property_Id",mDatas.get(position).PropertyId);
                        params.put("Content",mDatas.get(position).Content);
                        gotoActivity(Communication.class.getName(), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("ID", mDatas.get(position).Id);//id
                        params.put("CommunityId", mDatas.get(position).CommunityID);
                        params.put("Content",mDatas.get(position).Content);
                        gotoActivity(InternalNewsDetail.class.getName(), params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The first page loaded at startup is the repairs list, and its reply goes to
        // service_hander.
        services.getRepairsList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),UserInformation.getUserInfo().Id, "",service_hander);
    }

    @Override
    public void initEvent() {

            // onClick below receives this; the back button is the only view it handles.
            header_back.setOnClickListener(this);//返回按钮监听
            crl_services.setOnRefreshListener(this);//下拉刷新事件监听
            crl_services.setOnLoadMoreListener(this);//上拉加载更多

    }

    /**
     * 控件单击事件处理
     * @param view 当前单击的控件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                try {
                    // Opens ServicesStatus and finishes this activity, so this screen is not left
                    // on the back stack.
                    gotoActivityAndFinish(ServicesStatus.class.getName(), null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // 列表为空时没有可用的最后一条id
        if (mDatas.isEmpty()) {
            // loadMoreComplete must still be called so the spinner stops, even though no request
            // is sent.
            crl_services.loadMoreComplete();
            return;
        }
        if (mRepairs.isChecked()){
            // The cursor is the Id of the last loaded row; for example, with 20 rows loaded it is
            // mDatas.get(19).Id.
            services.getRepairsList(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Id,mDatas.get(mDatas.size()-1).Id, service_more_hander);
        }else if (mComplains.isChecked()){
            services.getComplainList(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Id,mDatas.get(mDatas.size()-1).Id,service_more_hander);
        }else {
            services.getInternalNews(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),UserInformation.getUserInfo().Id,mDatas.get(mDatas.size()-1).Id,service_more_hander);
        }
    }

    @Override
    public void onRefresh() {
        if (mRepairs.isChecked()) {
            services.getRepairsList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(), UserInformation.getUserInfo().Id, "", service_hander);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
        else if (mComplains.isChecked()) {
            services.getComplainList(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),UserInformation.getUserInfo().Id, "",service_hander);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            services.getInternalNews(UserInformation.getUserInfo().Tel, gsApplication.getLabel(),UserInformation.getUserInfo().Id,"",service_hander);
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取服务数据成功后执行的回调
     */
    Handler service_hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://数据取回成功
                    if (msg.obj != null) {
                        // The clear is needed even though callers already cleared, since rows from
                        // a load-more reply may have been appended in between.
                        mDatas.clear();
                        mDatas.addAll((Collection<? extends CustomerServices>) msg.obj);//将响应的实体数据以集合的方式加入到列表中
                        mAdapter.notifyDataSetChanged();//通知Adapter刷新
                        // A non-null result turns paging back on; a null result turns it off until
                        // the next non-null first page.
                        crl_services.setLoadMoreEnabled(true);
                    } else {
                        crl_services.setLoadMoreEnabled(false);
                    }
                    // refreshComplete runs for each of the three handled outcomes, so the
                    // pull-down indicator always stops.
                    crl_services.refreshComplete();//通知刷新样式中断
                    break;

                case BaseServices.DATA_FAILURE://出错了，输出错信息
                    // For DATA_FAILURE, msg.obj carries the error text that is shown in the toast.
                    showTip(msg.obj.toString(),Toast.LENGTH_SHORT);
                    crl_services.refreshComplete();
                    break;

                case AsyncHttpClient.REQUEST_FAILURE://访问服务器数据失败
                    showTip(getString(R.string.network_error),Toast.LENGTH_SHORT);
                    crl_services.refreshComplete();
                    break;
            }
            // Message codes other than the three above are only passed on to the base Handler.
            super.handleMessage(msg);
        }
    };


    /**
     * Handles load-more replies: it appends and never clears, leaves the load-more setting as it
     * is, and ends each handled case with loadMoreComplete.
     */
    Handler service_more_hander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS://数据取回成功
                    if (msg.obj != null) {
                        // A null result appends nothing, but the spinner is still stopped below.
                        mDatas.addAll((Collection<? extends CustomerServices>) msg.obj);//将响应的实体数据以集合的方式加入到列表中
                        mAdapter.notifyDataSetChanged();//通知Adapter刷新
                    }
                    crl_services.loadMoreComplete();//通知刷新样式中断
                    break;

                case BaseServices.DATA_FAILURE://出错了，输出错信息
                    showTip(msg.obj.toString(),Toast.LENGTH_SHORT);
                    crl_services.loadMoreComplete();
                    break;

                case AsyncHttpClient.REQUEST_FAILURE://访问服务器数据失败
                    showTip(getString(R.string.network_error),Toast.LENGTH_SHORT);
                    crl_services.loadMoreComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
