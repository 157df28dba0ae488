/*
 * Lets the user pick one employee from a contact list and assign the current record to that
 * person. initView reads the launching screen's extras and requests the contacts, and
 * contacts_handler fills the shared mDatas list behind the adapter. The row checkboxes keep at
 * most one flag set and remember the chosen contact in mContacts. The assign button sends that
 * contact through addSendEmployee, and assign_handler then reopens Communication with its extras
 * when that screen launched this one, or just finishes.
 */
package com.zenrotec.Property.Activity.Services;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.zenrotec.Property.Activity.InternalNews.InternalNewsDetail;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.business.Entities.Contacts;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.Customer_Services;
import com.zenrotec.httputils.AsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Assign extends DefaultBaseActivity {

    private CanRefreshLayout crl_notification;
    private TextView header_title;
    private ImageButton header_back;

    private ListView can_content_view;

    private BaseListViewAdapter<Contacts> mAdapter;
    /**
     * id is the record being assigned. The other strings come from the launching screen's extras
     * and are either sent with the assignment or handed back to Communication after success.
     */
    private String id, mType, mTypeName, mPropertyId, mFromClassName, mContent,nameAndResidentId;
    /**
     * Backs the adapter and is refilled in place, so the adapter keeps pointing at the same list
     * object.
     */
    private List<Contacts> mDatas;
    private Customer_Services services;
    private List beSelectedData = new ArrayList();
    private List cs = null;
    private Button mBtnAssign;
    /**
     * Contact whose checkbox was last checked. The assign button sends this contact's Id, Name and
     * Tel.
     */
    private Contacts mContacts;
    public static int temp = -1;
    private String mCommunityId;

    @Override
    public void initView() {
        setContentView(R.layout.module_activity_customer_service_assign);
        services = new Customer_Services(this);

        // FROM_CLASS_NAME must be present because equals is called on it. Communication always
        // sends it, and only that origin needs the extras used later to return there.
        mFromClassName = getIntent().getStringExtra("FROM_CLASS_NAME");
        if (mFromClassName.equals(Communication.class.getName())){
            mTypeName = getIntent().getStringExtra("type_name");
            mPropertyId = getIntent().getStringExtra("Property_Id");
            // Communication puts "1" here for its repair type name and "0" otherwise. The value
            // becomes the type passed to addSendEmployee.
            mType = getIntent().getStringExtra("RedDot");
        }
        id = getIntent().getStringExtra("id");
        mContent = getIntent().getStringExtra("Content");
        mCommunityId  = getIntent().getStringExtra("CommunityId");

        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getString(R.string.services_assign));
        header_back = (ImageButton) findViewById(R.id.header_back);
        header_back.setVisibility(View.VISIBLE);

        mBtnAssign = (Button) findViewById(R.id.btn_sure_assign);

        mDatas = new ArrayList<Contacts>();

        can_content_view = (ListView) findViewById(R.id.lv_assign);
        mAdapter = new BaseListViewAdapter<Contacts>(Assign.this,R.layout.item_assign_dialog,mDatas){

            @Override
            public void convert(BaseViewHolder holder, Contacts contacts) {
                holder.setText(R.id.tv_employee,contacts.Name);
                // 单选：选中一项时取消其余各项
                final CheckBox employeeCkb = (CheckBox) holder.getView(R.id.ckb_employee);
                // Clearing the listener first stops setChecked on a recycled row from firing the
                // previous row's listener, which would change another contact's flag.
                employeeCkb.setOnCheckedChangeListener(null);
                employeeCkb.setChecked(contacts.isChecked);
                employeeCkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Single selection. With A checked, checking B clears every flag, sets B,
                        // stores B in mContacts and redraws so A's box shows unchecked.
                        if (isChecked){
                            for (Contacts c : mDatas){
                                c.isChecked = false;
                            }
                            contacts.isChecked = true;
                            Assign.this.mContacts = contacts;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Unchecking clears only the flag and leaves mContacts alone. The
                            // assign loop still sends nothing unless some row is checked.
                            contacts.isChecked = false;
                        }
                    }
                });
            }
        };
        can_content_view.setAdapter(mAdapter);

        // Called again in contacts_handler once rows exist, because the height depends on the
        // current row count.
        setListViewHeight(can_content_view);
        can_content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Contacts are fetched with the user's Tel, the app label and Pid. The reply arrives in
        // contacts_handler.
        services.getContarcts(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                UserInformation.getUserInfo().Pid,contacts_handler);
    }

    @Override
    public void initEvent() {
        mBtnAssign.setOnClickListener(this);
        header_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_back:
                this.finish();
                break;
            case R.id.btn_sure_assign:
                // Acts only if some row is checked. Nothing is sent when no row is checked.
                for (Contacts c : mDatas){
                    if (c.isChecked) {
                        if (this.mFromClassName.equals(InternalNewsDetail.class.getName())){
                            // Assignments from InternalNewsDetail always use type "2", overriding
                            // any RedDot value.
                            mType = "2";
                            services.addSendEmployee(UserInformation.getUserInfo().Tel,
                                    gsApplication.getLabel(), id,mContacts.Id,
                                    mContacts.Name,mContacts.Tel,
                                    mContent,mType,
                                    UserInformation.getUserInfo().Pid,assign_handler);
                        }else {
                            services.addSendEmployee(UserInformation.getUserInfo().Tel,
                                    gsApplication.getLabel(), id,mContacts.Id,
                                    mContacts.Name,mContacts.Tel,
                                    mContent,mType,
                                     UserInformation.getUserInfo().Pid,assign_handler);
                        }
                        // Returning after the first checked row means one click sends at most one
                        // request.
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is being built, so handleMessage runs on the main thread and can
     * touch the views directly.
     */
    private Handler contacts_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    // A null payload keeps the previous list on screen.
                    if (msg.obj != null) {
                        mDatas.clear();
                        mDatas.addAll((List<Contacts>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        setListViewHeight(can_content_view);
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    // For DATA_FAILURE, the payload's text is shown as the message.
                    showTip(msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the result of addSendEmployee.
     */
    private Handler assign_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AsyncHttpClient.REQUEST_FAILURE:
                    showTip(getString(R.string.network_error), Toast.LENGTH_SHORT);
                    break;
                case BaseServices.DATA_SUCCESS:
                    showTip(getString(R.string.services_assign_success),Toast.LENGTH_SHORT);
                    // Passes back id, type_name and Property_Id, the extras Communication reads to
                    // reload its history.
                    if (mFromClassName.equals(Communication.class.getName())){
                        HashMap<String,String> extras = new HashMap<String, String>();
                        extras.put("id",id);
                        extras.put("type_name",mTypeName);
                        extras.put("Property_Id",mPropertyId);
                        try {
                            gotoActivityAndFinish(Communication.class.getName(),extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        finish();
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                    showTip(msg.obj.toString(),Toast.LENGTH_SHORT);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 重新计算ListView的高度
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Measures every row through the adapter and sums the heights, so the list is sized to
        // show all rows at once.
        int len = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 has mode UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 60 px with a 2 px
        // divider give 180 + 2 × 2 = 184 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
