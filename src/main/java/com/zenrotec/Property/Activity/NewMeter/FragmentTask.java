/*
 * Lists the current meter-reading tasks delivered by the sticky HomePageTaskAndHistory event, one
 * row per task. Tapping a row opens TaskDetails with that task's keys. The row's delete button
 * opens a confirmation dialog, and only tasks with isReading 0 can be deleted there. A confirmed
 * delete removes the NewMeterTask row by UUID and the entry from mDatas. Because the adapter was
 * built on that same list object, a notify is enough to update it.
 */
package com.zenrotec.Property.Activity.NewMeter;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.Activity.eventbus.newmeter.HomePageTaskAndHistory;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp2;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.NewMeterTaskList;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当前任务
 */


public class FragmentTask extends BaseFragment {

    private ListView mLv;
    private TextView mTvNoData;
    private SQLiteDatabase mDatabase;
    private BaseListViewAdapter<NewMeterTaskList> mAdapter;
    /**
     * The list from the latest event; the adapter is built on this same object, so removing from
     * it changes what the adapter shows.
     */
    private List<NewMeterTaskList> mDatas;
    /**
     * Holds the list object the current adapter was built with, so initAdapter can tell when an
     * event brings a new list.
     */
    private List<NewMeterTaskList> mAdapterDatas;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private String mCid;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and reused across view recreation; initView still runs every time.
        if (mView == null){
            mView = inflater.inflate(R.layout.module_fragment_newmeter_task,container,false);
        }
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        mLv = (ListView) view.findViewById(R.id.lv_listview);
        mTvNoData = (TextView) view.findViewById(R.id.tv_no_data);
        ZenroTecDBhelp2 help = new ZenroTecDBhelp2(getActivity());
        mDatabase = help.getWritableDatabase();
        // Registration comes after the views are found because the sticky event is delivered
        // inside register() and obtainData uses mLv at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky and on the main thread, so the latest task list reaches this fragment on registration
     * and can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(HomePageTaskAndHistory eb) {
        obtainData(eb);
    }

    /**
     * The adapter and the item-click listener are set up again when an event brings another list
     * object (the adapter keeps the list it was made with). Later events with the same list only
     * call notifyDataSetChanged.
     */
    private void initAdapter() {
        if (mAdapter == null || mAdapterDatas != mDatas){
            mAdapterDatas = mDatas;
            mAdapter = new BaseListViewAdapter<NewMeterTaskList>(getActivity(),R.layout.list_item_newmeter_task,mDatas) {
                @Override
                public void convert(BaseViewHolder holder, final NewMeterTaskList nt) {
                    ImageButton btnDelete = (ImageButton) holder.getView(R.id.ibtn_delete);
                    LinearLayout llTemplet = (LinearLayout) holder.getView(R.id.ll1);
                    LinearLayout llRange = (LinearLayout) holder.getView(R.id.ll2);
                    TextView tvMeterType = (TextView) holder.getView(R.id.tv_meter_type);
                    TextView tvIsWriteReading = (TextView) holder.getView(R.id.tv_is_write_reading);
                    holder.setText(R.id.tv_task_name, nt.taskName);
                    holder.setText(R.id.tv_meter_count,"仪表数量："+ nt.meterCount);
                    holder.setText(R.id.tv_create_time,"创建时间：" + nt.createTime);
                    holder.setText(R.id.tv_working_time,"工        期：" + nt.workingTime);
                    holder.setText(R.id.tv_end_time,"结束时间：" + nt.endTime);
                    // Type 0 shows template and range; any other value hides them and uses the
                    // second badge style.
                    if (nt.meterType == 0){
                        llTemplet.setVisibility(View.VISIBLE);
                        llRange.setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_meter_templet,nt.meterTempletName);
                        holder.setText(R.id.tv_meter_range,nt.meterRange);
                        tvMeterType.setText("业户仪表");
                        tvMeterType.setBackgroundResource(R.drawable.border39);
                        tvMeterType.setTextColor(getResources().getColor(R.color.status_22));
                    }else {
                        llTemplet.setVisibility(View.GONE);
                        llRange.setVisibility(View.GONE);
                        tvMeterType.setText("公摊仪表");
                        tvMeterType.setBackgroundResource(R.drawable.border41);
                        tvMeterType.setTextColor(getResources().getColor(R.color.status_26));
                    }
                    // The marker appears whenever isReading is non-zero, the same test that blocks
                    // deletion in secondConfirm.
                    if (nt.isReading == 0){
                        tvIsWriteReading.setVisibility(View.GONE);
                    }else {
                        tvIsWriteReading.setVisibility(View.VISIBLE);
                    }
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            secondConfirm(nt);
                        }
                    });
                }
            };
            mLv.setAdapter(mAdapter);
            mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads mDatas at click time; the positions match because the adapter holds
                    // this same list.
                    NewMeterTaskList nt = mDatas.get(position);
                    startActivity(new Intent(getActivity(), TaskDetails.class)
                            .putExtra("UUID",nt.mUUID)
                            .putExtra("CID",mCid)
                            .putExtra("BuildingID",nt.buildingId)
                            .putExtra("TempletID",nt.meterTempletId)
                            .putExtra("MeterCount",nt.meterCount)
                            .putExtra("MeterType",nt.meterType)
                            .putExtra("TaskName",nt.taskName));
                }
            });
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void secondConfirm(final NewMeterTaskList nt) {
        if (getActivity() == null) {
            return;
        }
        // One builder and one dialog are kept and reused; each call only builds a new content view
        // and new listeners for this task.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(getActivity());
        }

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_second_confirm, null);
        View view2 = view.findViewById(R.id.view2);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content_message);
        // Tasks with readings get a single acknowledgement button and no confirm, so deletion is
        // only reachable when isReading is 0.
        if (nt.isReading == 0){
            tvCancel.setText("取消");
            tvConfirm.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            tvContent.setText("确定删除当前任务？");
        }else {
            tvCancel.setText("我知道了");
            view2.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvContent.setText("任务包含已抄表的仪表,无法删除");
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mDialog field, which is set by the time any click can happen because
                // the dialog is shown below.
                mDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurTask(mDialog,nt);
            }
        });

        // Made once; later calls show the same dialog with the freshly inflated content.
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        if (mDialog.getWindow() == null) {
            return;
        }

        // The transparent background lets the custom layout's own shape show through.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
        // Width is the screen width in pixels minus 120 px, leaving a margin on both sides.
        layoutParams.width = Utility.getScreenWidthforPX(Objects.requireNonNull(getActivity())) - 120;
        mDialog.getWindow().setAttributes(layoutParams);
        // The content is set after show(), once the AlertDialog has installed its own layout, so
        // that layout does not replace the custom view.
        mDialog.getWindow().setContentView(view);
    }

    private void obtainData(HomePageTaskAndHistory eb) {
        mCid = eb.obtainCid();
        mDatas = eb.obtainCurTaskLists();
        // A null or empty list shows only the no-data text; the adapter is left as it was.
        if (mDatas == null || mDatas.isEmpty()){
            mLv.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.VISIBLE);
        }else {
            mLv.setVisibility(View.VISIBLE);
            mTvNoData.setVisibility(View.GONE);
            initAdapter();
        }
    }

    private void deleteCurTask(AlertDialog dialog, NewMeterTaskList nt) {
        // delete returns the number of rows removed; only exactly one counts as success, so zero
        // matches, or several rows with the same UUID, show the failure toast.
        int result = mDatabase.delete("NewMeterTask","UUID=?",new String[]{nt.mUUID});
        if (result == 1){
            showToast("删除成功");
            // Removing from mDatas also removes the entry from the adapter, which shares the list;
            // the dialog is closed either way.
            mDatas.remove(nt);
            mAdapter.notifyDataSetChanged();
        }else {
            showToast("删除失败,请重新操作");
        }
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so this fragment stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
