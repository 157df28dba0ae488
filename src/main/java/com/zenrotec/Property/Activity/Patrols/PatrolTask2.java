/*
 * Lists the signed-in user's patrol tasks, caches them in SQLite for offline use, and uploads
 * locally recorded patrol results. Online, task lists come from PatrolServices through
 * handlerPatrolInfo and the task table is rewritten. Offline, lists and statuses are rebuilt from
 * that table by comparing the current time with each task's start and end. The user can filter
 * rows by status, cache a task's patrol points, or upload its pending records. An upload sends
 * each pending row in turn: its task image, then its exception images one at a time, then the
 * record itself through a chain of Handlers that share per-upload fields.
 */
package com.zenrotec.Property.Activity.Patrols;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseFragment;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.GSApplication;
import com.zenrotec.Property.Utils.SQLiteDBHelp.ZenroTecDBhelp;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.PatrolInfo;
import com.zenrotec.business.Entities.PatrolPoint;
import com.zenrotec.business.Entities.UploadPatrolTask;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PatrolTask2 extends BaseFragment implements DialogInterface.OnDismissListener {
    private SQLiteDatabase db;
    private List<UploadPatrolTask> mUploadTask;
    private UploadPatrolTask mTask;
    /**
     * Server id of the current record's task image, kept while its exception images upload so the
     * final record call can send both.
     */
    String isCondition2Str;
    /**
     * Set only when the current record has a task image and no exception images, so
     * HandlerUploadPic sends the record right after the task image.
     */
    boolean isCondition3;
    /**
     * Set only when the current record has exception images and no task image, so the final record
     * call in HandlerUploadExcePic sends an empty task image id.
     */
    boolean isCondition4;
    String[] mCurExceptionPicArr;
    /**
     * Index in mUploadTask of the record being sent; handlerSetPatrol compares it with the list
     * size to decide between the next record and finishing.
     */
    int mCurTaskIndex;
    private String mCurrentUploadWtid;
    private ProgressBar progressBar;
    private TextView mTvCount;
    private TextView mTvCurIndex;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;
    private View view;
    private TextView mTvPointStatus;
    private View mContentView;
    private PopupWindow mPopupwindow;
    private TextView mTvStatus;
    private ListView mLvPatrosInfo;
    private BaseListViewAdapter<PatrolInfo> mAdapter;
    private List<PatrolInfo> mDatas;
    /**
     * Time at view creation, cut to whole seconds; offline status checks compare each task's
     * window against this fixed value, not against the live clock.
     */
    private long mCurrentTime;
    private long mCacheStartTime;
    private long mCacheEndTime;
    private SimpleDateFormat mFormat;
    private TextView mTv_no_task, mTv_no_net;
    private GSApplication gsApplication;
    private PatrolServices mServices;
    private List<PatrolPoint> mPatrolPointDatas;
    private TextView mTvPointName;
    String mCurCid;
    /**
     * Number of pending rows read at the start of an upload; it sets the progress bar maximum and
     * goes into the final log timing.
     */
    private int totalCount = 0;
    String mExceptionPic;
    private int exceptionPicCount = 0;
    private int exceptionPicIndex = -1;
    private boolean isStatus = true;//是否显示加载框
    private boolean isCreated = true;//是否刷新数据
    /**
     * Status code matched against PatrolInfo.getStatusText(); "-1" means no filtering, and the
     * other values are "0", "1", "2" and "3" as set in initListener.
     */
    private String mSelectStatus = "-1";
    private long mStartTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_fragment_patrol_job, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With isCreated false, the onResume that follows creation skips its reload, because the
        // list is already loaded here; onResume then sets the flag to true so later resumes do
        // reload.
        isCreated = false;
        setPatrolInfoDatas();
        obtainPatrolTaskDatas();
    }

    private void initView(View view) {
        mDatas = new ArrayList<>();
        mUploadTask = new ArrayList<>();
        mPatrolPointDatas = new ArrayList<>();
        // This single database handle is used for both queries and writes across all cache tables
        // in this class.
        db = new ZenroTecDBhelp(getActivity()).getReadableDatabase();
        mServices = new PatrolServices(this.getActivity());
        mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (getActivity() != null)
            gsApplication = (GSApplication) getActivity().getApplication();
        mTv_no_task = (TextView) view.findViewById(R.id.tv_patrol_no_task);
        mTv_no_net = (TextView) view.findViewById(R.id.tv_patrol_no_net);
        mLvPatrosInfo = (ListView) view.findViewById(R.id.can_content_view);
        mTvStatus = (TextView) view.findViewById(R.id.tv_status);
        mTvStatus.setOnClickListener(this);
        try {
            // Formatting to "yyyy-MM-dd HH:mm:ss" and parsing back drops the milliseconds, so
            // 10:00:00.750 becomes 10:00:00.000 and matches the precision of the parsed task
            // times.
            mCurrentTime = mFormat.parse(mFormat.format(new Date(System.currentTimeMillis()))).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_status) {
            selectStatus(v);
        }
    }

    private void selectStatus(View v) {
        //popwindow展示内容的view
        if (mContentView == null) {
            mContentView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .popup_patrol_select_status, null);
        }
        if (mPopupwindow == null) {
            mPopupwindow = new PopupWindow(getActivity());
        }
        // The popup and its content view are created once and reused; the size, focus, background
        // and listeners are applied again on every show.
        mPopupwindow.setContentView(mContentView);
        mPopupwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击popwindow外部，则popwindow消失
        mPopupwindow.setFocusable(true);
        mPopupwindow.setTouchable(true);
        //为popwindow背景设置透明
        mPopupwindow.setBackgroundDrawable(new ColorDrawable());
        //设置背景色暗淡
        resetBackground(0.5f);
        initListener(mContentView);
        //设置监听，当popup消失时，背景恢复不暗淡
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetBackground(1.0f);
            }
        });
        mPopupwindow.showAsDropDown(v);
    }

    private void initListener(View view) {
        TextView tvStatus1 = (TextView) view.findViewById(R.id.tv_status_1);
        TextView tvStatus2 = (TextView) view.findViewById(R.id.tv_status_2);
        TextView tvStatus3 = (TextView) view.findViewById(R.id.tv_status_3);
        TextView tvStatus4 = (TextView) view.findViewById(R.id.tv_status_4);
        TextView tvStatus5 = (TextView) view.findViewById(R.id.tv_status_5);

        tvStatus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                mTvStatus.setText("全部");
                // Each option stores its status code and refetches, so the filter is applied to
                // freshly loaded data and not to an already filtered list.
                mSelectStatus = "-1";
                changeStatus();
                mPopupwindow.dismiss();
            }
        });
        tvStatus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                mTvStatus.setText("未开始");
                mSelectStatus = "0";
                changeStatus();
                mPopupwindow.dismiss();
            }
        });
        tvStatus3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                mTvStatus.setText("进行中");
                mSelectStatus = "1";
                changeStatus();
                mPopupwindow.dismiss();
            }
        });
        tvStatus4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                mTvStatus.setText("已完成");
                mSelectStatus = "3";
                changeStatus();
                mPopupwindow.dismiss();
            }
        });
        tvStatus5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                mTvStatus.setText("已过期");
                mSelectStatus = "2";
                changeStatus();
                mPopupwindow.dismiss();
            }
        });
    }

    private void changeStatus() {
        obtainPatrolTaskDatas();
    }

    /**
     * Removes, in place, every entry whose status text differs from mSelectStatus and makes the
     * filtered list the fragment's data. For example, with mSelectStatus "3" and rows with
     * statuses "0", "3" and "2", only the "3" row remains.
     */
    private List<PatrolInfo> filterDatas(List<PatrolInfo> mDatas) {
        Iterator<PatrolInfo> iter = mDatas.iterator();
        String status;
        if (mDatas.size() > 0) {
            while (iter.hasNext()) {
                status = iter.next().getStatusText();
                if (!status.equals(mSelectStatus)) {
                    iter.remove();
                }
            }
        }
        this.mDatas = mDatas;
        return mDatas;
    }


    private void resetBackground(float alpha) {
        if (getActivity() == null)
            return;
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The alpha applies to the whole activity window, so 0.5 dims everything behind the popup
        // and 1.0 restores it.
        params.alpha = alpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams
                .FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);
    }

    private void setPatrolInfoDatas() {
        //设置适配器
        mAdapter = new BaseListViewAdapter<PatrolInfo>(getActivity(), R.layout.list_item_patrol_job,
                mDatas) {
            @Override
            public void convert(BaseViewHolder holder, final PatrolInfo patrolInfo) {
                holder.setText(R.id.tv_patrol_plan, patrolInfo.getWorkName());
                holder.setText(R.id.tv_task_num, patrolInfo.getPatrolAddress());
                holder.setText(R.id.tv_task_incomplete, patrolInfo.getNoPatrolAddress());
                holder.setText(R.id.tv_patrol_line, patrolInfo.getRoadlineTitle());
                holder.setText(R.id.tv_patrol_time, subStr(patrolInfo.getStartDate()) + "-" +
                        subStr(patrolInfo.getEndDate()));
                // Both counts are row counts from the cache tables and are only tested for zero
                // below.
                int inNum = isCachePatrolPointsData(patrolInfo.getWTId());//该任务缓存数据
                int inTask = isCacheToBeUploadedData(patrolInfo.getWTId());//待上传数据
                String status;
                // Online, the label follows the status from the server. Offline, it is derived
                // from cached times and cached point results, and the result is written back to
                // the task cache.
                if (iSInternetState) {//网络状态
                    int i = -1;
                    status = patrolInfo.getStatusText();
                    // An unknown status leaves i at -1, and no case in the next switch sets the
                    // status text, the button text or the cache button's visibility.
                    switch (status) {
                        case "0":
                            i = 0;
                            break;
                        case "1":
                            i = 1;
                            break;
                        case "2":
                            i = 2;
                            break;
                        case "3":
                            i = 3;
                            break;
                    }
                    switch (i) {
                        case 0:
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_patrol_go, "去巡更");
                            holder.setText(R.id.tv_patrol_status, "未开始");
                            break;
                        case 1:
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv_patrol_go, "去巡更");
                            holder.setText(R.id.tv_patrol_status, "进行中");
                            break;
                        case 2:
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                            holder.setText(R.id.tv_patrol_go, "查看巡更");
                            holder.setText(R.id.tv_patrol_status, "已过期");
                            break;
                        case 3:
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                            holder.setText(R.id.tv_patrol_go, "查看巡更");
                            holder.setText(R.id.tv_patrol_status, "已完成");
                            break;

                    }
                } else {
                    // The stored times use "T" between date and time, so it is replaced to fit
                    // mFormat. If parsing fails, the two fields keep the values from the row bound
                    // before.
                    try {
                        mCacheStartTime = mFormat.parse(patrolInfo.getStartDate().replace("T", " ")).
                                getTime();
                        mCacheEndTime = mFormat.parse(patrolInfo.getEndDate().replace("T", " ")).
                                getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Because of the != check, this is a strict less-than: with a start of
                    // 08:00:00, a view created at 07:59:59 shows not started, while one created at
                    // exactly 08:00:00 falls through to the next checks.
                    if (mCurrentTime != mCacheStartTime && mCurrentTime <= mCacheStartTime) {//未开始
                        holder.setText(R.id.tv_patrol_go, "去巡更");
                        holder.setText(R.id.tv_patrol_status, "未开始");
                        holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                    } else if (isCompletedPatrol(patrolInfo.getWTId())) {//已完成
                        updatePatrolPointStatus(patrolInfo.getWTId(), "3");
                        holder.setText(R.id.tv_patrol_status, "已完成");
                        holder.setText(R.id.tv_patrol_go, "查看巡更");
                        holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                    } else {//不是进行中,就是已过期
                        // "4" is stored for an offline in-progress task;
                        // obtainPatrolTaskListCacheData maps "4" back to "1" when reading, so the
                        // filter and the online labels see the in-progress code.
                        if (mCurrentTime < mCacheEndTime) {//进行中
                            updatePatrolPointStatus(patrolInfo.getWTId(), "4");
                            status = "进行中";
                            holder.setText(R.id.tv_patrol_status, status);
                            holder.setText(R.id.tv_patrol_go, "去巡更");
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                        } else {//已过期
                            updatePatrolPointStatus(patrolInfo.getWTId(), "2");
                            status = "已过期";
                            holder.setText(R.id.tv_patrol_status, status);
                            holder.setText(R.id.tv_patrol_go, "查看巡更");
                            holder.getView(R.id.tv_patrol_cache).setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // The cache button has three states. With no cached points it offers caching. With
                // points cached and nothing pending it shows already cached. With pending rows it
                // offers upload and shows their count, for example "上传" with a count of 2.
                if (inNum == 0) {
                    holder.setText(R.id.tv_patrol_cache, "缓存");
                    holder.setText(R.id.tv_task_upload, "0");
                    holder.setBackgroundResouse(R.id.tv_patrol_cache, getResources().getDrawable
                            (R.drawable.sharp_rect_green));//设置背景
                } else if (inTask == 0) {
                    holder.setText(R.id.tv_patrol_cache, "已缓存");
                    holder.setText(R.id.tv_task_upload, "0");
                    holder.setBackgroundResouse(R.id.tv_patrol_cache, getResources().getDrawable
                            (R.drawable.sharp_rect_green));//设置背景
                } else {
                    holder.setText(R.id.tv_patrol_cache, "上传");
                    holder.setText(R.id.tv_task_upload, String.valueOf(inTask));
                    holder.setBackgroundResouse(R.id.tv_patrol_cache, getResources().getDrawable
                            (R.drawable.sharp_rect_orange));//设置背景
                    // Expired tasks hide the cache button in the status branches above; it is
                    // shown again here so pending records of an expired task can still be
                    // uploaded.
                    if (patrolInfo.getStatusText().equals("2")) {
                        holder.getView(R.id.tv_patrol_cache).setVisibility(View.VISIBLE);
                    }
                }
                holder.getView(R.id.tv_patrol_cache).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWTID = patrolInfo.getWTId();
                        // The action is chosen by the button's current text, so the label set
                        // during binding decides whether a click uploads, only shows a toast, or
                        // fetches points.
                        if (holder.getText(R.id.tv_patrol_cache).equals("上传")) {//上传
                            if (isNetworkAvailable()) {
                                showProgressBar();//进度条
                                // uploadTask queries pending rows by this id, and handlerSetPatrol
                                // deletes uploaded rows by mWTID, so both are set to the row's
                                // task before the upload starts.
                                mCurrentUploadWtid = mWTID;//当前上传的任务编号
                                uploadTask();
                            } else {
                                showToast(getString(R.string.network));
                            }
                        } else if (holder.getText(R.id.tv_patrol_cache).equals("已缓存")) {//已缓存
                            showToast("数据已缓存");
                        } else {//缓存
                            if (isNetworkAvailable()) {
                                showLoading();
                                // The response goes to handlerPatrolPoint, which saves the points
                                // under mWTID; that field holds the task id set by the most recent
                                // click when the response arrives.
                                mServices.getPatrolPoint(UserInformation.getUserInfo().Tel,
                                        gsApplication.getLabel(), UserInformation.getUserInfo()
                                                .Id, patrolInfo.getWTId(), handlerPatrolPoint);//缓存巡更点数据
                            } else {
                                showToast(getString(R.string.network));
                            }
                        }
                    }
                });
            }
        };
        mLvPatrosInfo.setAdapter(mAdapter);
        mLvPatrosInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String wtId = mDatas.get(position).getWTId();
                mCurCid = mDatas.get(position).getCommunityId();
                // Offline, the detail screen opens only for a task whose points were cached;
                // otherwise a toast asks the user to cache first.
                if (iSInternetState) {
                    startActivity(new Intent(getActivity(), PatrolPoints.class)
                            .putExtra("WTID", wtId)
                            .putExtra("CID", mCurCid)
                            .putExtra("FROMCLASSNAME", "PatrolTask"));
                } else {
                    int inDataNum = isCachePatrolPointsData(wtId);
                    if (inDataNum > 0) {
                        startActivity(new Intent(getActivity(), PatrolPoints.class)
                                .putExtra("WTID", wtId)
                                .putExtra("CID", mCurCid)
                                .putExtra("FROMCLASSNAME", "PatrolTask"));
                    } else {
                        showToast("离线情况下请先缓存数据");
                    }
                }
            }
        });
    }

    private void obtainPatrolTaskDatas() {
        if (iSInternetState) {
            // uploadTask sets isStatus to false, and nothing in this class sets it back, so after
            // any upload later refreshes show no loading indicator.
            if (isStatus)
                showLoading();
            String tel = UserInformation.getUserInfo().Tel;
            String pid = UserInformation.getUserInfo().Id;
            String label = gsApplication.getLabel();
            mServices.getPatrolInfos(tel, label, pid, handlerPatrolInfo);
        } else {
            // Offline, the cached list is used when any cached task row exists for this phone
            // number; otherwise only the no-network message is shown.
            if (isExistingPatrolTaskListData()) {//说明有缓存数据
                mTv_no_net.setVisibility(View.GONE);
                mLvPatrosInfo.setVisibility(View.VISIBLE);
                obtainPatrolTaskListCacheData();
            } else {
                mLvPatrosInfo.setVisibility(View.GONE);
                mTv_no_net.setVisibility(View.VISIBLE);
            }
        }
    }

    //进度条
    private void showProgressBar() {
        if (getActivity() == null)
            return;
        // The builder, dialog and content view are created once and reused; the widgets are looked
        // up again on each call, and uploadTask writes counts and limits into them.
        if (null == mBuilder) {
            mBuilder = new AlertDialog.Builder(this.getActivity());
        }
        if (null == mDialog) {
            mDialog = mBuilder.create();
        }
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R
                    .layout.popupwindow_progressbar, null);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mTvCount = (TextView) view.findViewById(R.id.tv_total_count);
        mTvCurIndex = (TextView) view.findViewById(R.id.tv_curent_index);
        mTvPointName = (TextView) view.findViewById(R.id.tv_point_name);
        mTvPointStatus = (TextView) view.findViewById(R.id.tv_point_status);
        mNetSpeedView = (TextView) view.findViewById(R.id.mNetSpeedView);
        // Starts the once-per-second upload speed sampler that updates mNetSpeedView while the
        // dialog is open.
        start();
        //设置点击外部不能取消
        mDialog.setCanceledOnTouchOutside(false);
        // The window is changed only after show(): a transparent background, a width of the screen
        // width minus 20 pixels, and the progress layout as its content.
        mDialog.show();

        if (mDialog.getWindow() == null)
            return;
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mDialog.setOnDismissListener(this);

        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = Utility.getScreenWidthforPX(getActivity()) - 20;
        mDialog.getWindow().setAttributes(params);
        mDialog.getWindow().setContentView(view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    private TextView mNetSpeedView;
    private String mSeep;
    /**
     * The device-wide transmitted byte count when the fragment is constructed; the first speed
     * sample therefore covers all bytes sent since then.
     */
    private long total_tdata = TrafficStats.getTotalTxBytes();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable schedules itself again before sending, so one sample follows every
            // second until stop() removes it.
            mHandler.postDelayed(mRunnable, 1000); // 1s刷新
            final Message msg = mHandler.obtainMessage();
            msg.arg1 = getNetSpeed(); // 更新速度
            mHandler.sendMessage(msg);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String netSpeed;
            // The division is integer. For example, 2,500,000 bytes in a second shows "2 m/s",
            // 5,000 shows "4 k/s" and 900 shows "900 b/s".
            if (msg.arg1 > 1024 * 1024) {
                netSpeed = msg.arg1 / 1024 / 1024 + " m/s";
            } else if (msg.arg1 > 1024) {
                netSpeed = msg.arg1 / 1024 + " k/s";
            } else {
                netSpeed = msg.arg1 + " b/s";
            }
            // Every sample is appended to mSeep, comma-separated, and the whole series goes into
            // the log sent after a full upload.
            if (TextUtils.isEmpty(mSeep))
                mSeep = netSpeed;
            else
                mSeep += "," + netSpeed;
            mNetSpeedView.setText(netSpeed + "");
        }
    };

    private int getNetSpeed() {
        // Returns the transmitted bytes since the previous call and moves the baseline forward; at
        // a one-second interval this is bytes per second.
        long temp = TrafficStats.getTotalTxBytes() - total_tdata;
        total_tdata = TrafficStats.getTotalTxBytes();
        return (int) temp;
    }

    public void start() {
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 0);
        }
    }

    public void stop() {
        if (mHandler != null) {
            // Removes pending runs of the sampler; a message it has already posted can still reach
            // handleMessage once.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog and stopping the sampler keeps neither running after the fragment
        // is destroyed.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        stop();
    }

    private String mWTID;

    public int numberOfRounds(String startTime, String endTime) {
        String[] startTimes = startTime.split(":");
        String[] endTimes = endTime.split(":");
        int startHour = Integer.parseInt(startTimes[0]);
        int endHour = Integer.parseInt(endTimes[0]);
        if (startHour >= endHour) {
            if (startHour == endHour) {
                int startMin = Integer.parseInt(startTimes[1]);
                int endMin = Integer.parseInt(endTimes[1]);
            }
        }
        return 0;
    }

    private void uploadTask() {
        // Resets the per-upload state so a new upload starts at the first pending row, with an
        // empty record list and a new start time for the log.
        mTask = null;
        isStatus = false;
        mCurTaskIndex = 0;
        mUploadTask.clear();
        mStartTime = 0;
        mStartTime = System.currentTimeMillis();
        String tel = UserInformation.getUserInfo().Tel;
        String name = UserInformation.getUserInfo().Name;
        String id = UserInformation.getUserInfo().Id;
        String label = UserInformation.getUserInfo().Pid;
        // Precondition: showProgressBar must run first, because the count text view and progress
        // bar used below are looked up there.
        Cursor cursor = db.query("PatrolUpdateCacheDatas", null, "WTID=? and Tel=?", new String[]
                {mCurrentUploadWtid, tel}, null, null, null);

        // Every pending row for this task and phone number is read into mUploadTask in cursor
        // order; each is later deleted as soon as its upload succeeds.
        totalCount = cursor.getCount();
        mTvCount.setText("" + totalCount);
        progressBar.setMax(totalCount);
        while (cursor.moveToNext()) {
            int isException = cursor.getInt(cursor.getColumnIndex("IsException"));
            String appDate = cursor.getString(cursor.getColumnIndex("AppDate"));
            String communityID = cursor.getString(cursor.getColumnIndex("CommunityId"));
            String imgpth = cursor.getString(cursor.getColumnIndex("Image"));
            String pwaId = cursor.getString(cursor.getColumnIndex("PWAID"));
            double lng = cursor.getDouble(cursor.getColumnIndex("Lng"));
            double lat = cursor.getDouble(cursor.getColumnIndex("Lat"));
            String addressName = cursor.getString(cursor.getColumnIndex("AddressName"));
            String exceptionimg = cursor.getString(cursor.getColumnIndex("ExceptionImage"));
            String exceptioncontext = cursor.getString(cursor.getColumnIndex("ExceptionContent"));
            UploadPatrolTask task = new UploadPatrolTask(isException, appDate,
                    communityID,
                    imgpth, lng + "", pwaId, lat + "", addressName,
                    exceptionimg, exceptioncontext, name, tel, id, label);
            mUploadTask.add(task);
        }
        cursor.close();
        // With no pending rows there is nothing to send, so a toast is shown and no request is
        // made.
        if (mUploadTask.isEmpty()) {
            showToast("本地获取任务失败");
            return;
        }
        // Sends only the first record; handlerSetPatrol sends each following one after the
        // previous record succeeds.
        temp(mUploadTask.get(0));
    }

    private void temp(UploadPatrolTask mTask) {
        // Resets the per-record image state so nothing from the previous record leaks into this
        // one.
        isCondition2Str = "";
        isCondition3 = false;
        isCondition4 = false;
        exceptionPicCount = 0;
        exceptionPicIndex = 0;
        mExceptionPic = "";
        mTvPointName.setText("当前巡更点：" + mTask.getAddressName());
        String userLabel = gsApplication.getLabel();//用户凭证
        String tel = UserInformation.getUserInfo().Tel;
        String name = UserInformation.getUserInfo().Name;
        String id = UserInformation.getUserInfo().Id;
        String label = UserInformation.getUserInfo().Pid;
        this.mTask = mTask;
        // Four cases by image presence. With no images the record is sent at once. With both, the
        // task image goes first, then each exception image. With only a task image, it goes first
        // and then the record. With only exception images, they go one at a time.
        if (TextUtils.isEmpty(mTask.getImage()) && TextUtils.isEmpty(mTask.getExceptionImage())) {
            //都不包含图片，直接上传任务
            Log.e("xopxop", "--------------------情况1：都不包含图片--------------------");
            mServices.uploadPatrolTask(tel, userLabel, id, mTask.getAppDate(),
                    mTask.getCommunityId(), label,
                    "", mTask.getPwaid(), mTask.getLng(), mTask.getLat(),
                    mTask.getAddressName(), mTask.getIsException(), mTask.getExceptionContent(),
                    "", name, tel, handlerSetPatrol);
        } else if (!TextUtils.isEmpty(mTask.getImage()) && !TextUtils.isEmpty
                (mTask.getExceptionImage())) {
            //都包含图片，先上传任务图片
            Log.e("xopxop", "--------------------情况2：都包含图片--------------------");
            // Splits the comma-joined paths so HandlerUploadPic can continue with the exception
            // images once the task image id returns.
            mCurExceptionPicArr = mTask.getExceptionImage().split(",");
            String imgPath2 = mTask.getImage();
            // isExist returns true when the file is missing, so a deleted local image stops this
            // record with a toast and no request.
            boolean isExists2 = isExist(imgPath2);
            if (isExists2) {
                showToast("本地图片已被删除1");
                return;
            }
            mServices.UploadFile(mTel, mToken, mTask.getImage(), mTask.getPwaid
                    (), HandlerUploadPic, 0);
        } else if (!TextUtils.isEmpty(mTask.getImage()) && TextUtils.isEmpty
                (mTask.getExceptionImage())) {
            //仅有任务图片，先上传任务图片
            Log.e("xopxop", "--------------------情况3：仅有任务图片--------------------");
            String imgPath3 = mTask.getImage();
            boolean isExists3 = isExist(imgPath3);
            if (isExists3) {
                showToast("本地图片已被删除2");
                return;
            }
            // This flag makes HandlerUploadPic send the record directly after the task image
            // upload.
            isCondition3 = true;
            mServices.UploadFile(mTel, mToken, mTask.getImage(), mTask.getPwaid
                    (), HandlerUploadPic, 0);
        } else {
            //仅有异常图片，逐张上传异常图片
            Log.e("xopxop", "--------------------情况4：仅有异常图片--------------------");
            isCondition4 = true;
            if (TextUtils.isEmpty(mTask.getExceptionImage())) {
                showToast("异常图片路径为空");
                return;
            }
            mCurExceptionPicArr = mTask.getExceptionImage().split(",");
            // HandlerUploadExcePic counts exceptionPicIndex up to this number; for example,
            // "a.jpg,b.jpg" gives 2 uploads before the record is sent.
            exceptionPicCount = mCurExceptionPicArr.length;
            Log.e("xopxop", "异常图片路径==" + mCurExceptionPicArr[exceptionPicIndex]);
            Log.e("xopxop", "异常图片数量==" + exceptionPicCount);
            String imgpath = mCurExceptionPicArr[exceptionPicIndex];
            boolean isExits = isExist(imgpath);
            if (isExits) {
                showToast("本地图片已被删除3");
                return;
            }
            mServices.UploadFile(mTel,
                    mToken, imgpath, mTask.getPwaid(), HandlerUploadExcePic, 0);
        }
    }

    //返回true表示本地文件不存在
    private boolean isExist(String imgPath) {
        // True when the path is missing on disk, which is the opposite of what the method name
        // suggests.
        File file = new File(imgPath);
        return !file.exists();
    }

    private boolean isExistingPatrolTaskListData() {
        String tel = UserInformation.getUserInfo().Tel;
        Cursor cursor = db.query("PatrolTaskCacheDatas", null, "Tel=?", new String[]{tel}, null,
                null, null);
        // moveToFirst is true only when at least one cached task row exists for this phone number.
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    private void insertPatrolTaskListData() {
        String tel = UserInformation.getUserInfo().Tel;
        ContentValues values = new ContentValues();
        // One ContentValues is reused; every key is put again for each task, so no value carries
        // over between rows.
        for (PatrolInfo info : mDatas) {
            values.put("Tel", tel);
            values.put("WTID", info.getWTId());
            values.put("WorkName", info.getWorkName());
            values.put("PatrolAddress", info.getPatrolAddress());
            values.put("RoadlineTitle", info.getRoadlineTitle());
            values.put("Status", info.getStatusText());
            values.put("StartTime", info.getStartDate());
            values.put("EndTime", info.getEndDate());
            values.put("NoPatrolAddress", info.getNoPatrolAddress());
            values.put("CommunityID", info.getCommunityId());
            db.insert("PatrolTaskCacheDatas", null, values);
        }
    }

    /**
     * 获取缓存数据
     */
    private void obtainPatrolTaskListCacheData() {
        //先清除数据
        mDatas.clear();
        String tel = UserInformation.getUserInfo().Tel;
        Cursor cursor = db.query("PatrolTaskCacheDatas", null, "Tel=?", new String[]{tel}, null,
                null, null);
        while (cursor.moveToNext()) {
            String startTime = cursor.getString(cursor.getColumnIndex("StartTime"));
            String wtId = cursor.getString(cursor.getColumnIndex("WTID"));
            String workName = cursor.getString(cursor.getColumnIndex("WorkName"));
            String patrolAddress = cursor.getString(cursor.getColumnIndex("PatrolAddress"));
            String roadlineTitle = cursor.getString(cursor.getColumnIndex("RoadlineTitle"));
            String endTime = cursor.getString(cursor.getColumnIndex("EndTime"));
            String status = cursor.getString(cursor.getColumnIndex("Status"));
            String noPAddress = cursor.getString(cursor.getColumnIndex("NoPatrolAddress"));
            String cId = cursor.getString(cursor.getColumnIndex("CommunityID"));
            // A cached status of "4", the offline in-progress marker, is read as "1" so it lines
            // up with the server codes and the filter.
            PatrolInfo info = new PatrolInfo(wtId, endTime, startTime,
                    workName, "4".equals(status) ? "1" : status, roadlineTitle, patrolAddress, noPAddress, cId);
            mDatas.add(info);
            mAdapter.notifyDataSetChanged();
        }
        cursor.close();//关闭
        // The full cached list is loaded first and filtered afterwards, so the table itself always
        // holds every task.
        if (!mSelectStatus.equals("-1")) {
            filterDatas(mDatas);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否存在巡更点的缓存数据
     *
     * @param wtId 任务编号
     */

    private int isCachePatrolPointsData(String wtId) {
        Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"WTID"}, "WTID=? and" +
                        " Tel=?",
                new String[]{wtId, UserInformation.getUserInfo().Tel}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 是否有待上传的缓存数据
     *
     * @param wtId 任务编号
     */
    private int isCacheToBeUploadedData(String wtId) {
        Cursor cursor = db.query("PatrolUpdateCacheDatas", new String[]{"WTID"}, "WTID=? and Tel=?"
                , new String[]{wtId, UserInformation.getUserInfo().Tel}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private boolean isCompletedPatrol(String wtId) {
        Cursor cursor = db.query("PatrolPointCacheDatas", new String[]{"Status"}, "WTID=? and " +
                        "Tel=?",
                new String[]{wtId, UserInformation.getUserInfo().Tel}, null, null, null);
        // With no cached point rows the loop never runs and the method returns true; any point
        // whose status is not "1" makes it false.
        boolean isCompleted = true;
        String status;
        while (cursor.moveToNext()) {
            status = cursor.getString(cursor.getColumnIndex("Status"));
            if (!status.equals("1"))
                isCompleted = false;
        }
        cursor.close();
        return isCompleted;
    }

    private void updatePatrolPointStatus(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("Status", status);
        // Only the task cache row for this task and phone number is updated; the task's cached
        // point rows stay unchanged.
        db.update("PatrolTaskCacheDatas", values, "WTID=? and Tel=?", new String[]{id,
                UserInformation.getUserInfo().Tel});
    }

    private void savePatrolPoints(List<PatrolPoint> data) {
        ContentValues values = new ContentValues();
        int count = 0;
        for (PatrolPoint point : data) {
            count++;
            values.put("WTID", mWTID);
            values.put("ID", point.Id);
            values.put("Status", point.Status);
            values.put("AddressID", point.AddressId);
            values.put("AddressName", point.AddressName);
            values.put("ImgType", point.ImgType);
            values.put("Memo", point.Memo);
            values.put("IsException", point.IsException);
            // Position records each point's zero-based order in the server list, for example 0, 1
            // and 2 for three points.
            values.put("Position", count - 1);
            values.put("Tel", UserInformation.getUserInfo().Tel);
            db.insert("PatrolPointCacheDatas", null, values);
        }
        // After the loop count always equals the list size, so the loading indicator closes and
        // the list rebinds once all points are inserted.
        if (count == data.size()) {
            closeLoading();
            mAdapter.notifyDataSetChanged();
            showToast(getString(R.string.saved_to_local_ok));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the resume right after creation, since onActivityCreated has just loaded the
        // list; on later resumes the list is reloaded online or from the cache.
        if (isCreated) {
            if (iSInternetState) {
                mServices.getPatrolInfos(UserInformation.getUserInfo().Tel, gsApplication
                                .getLabel(), UserInformation
                                .getUserInfo().Id,
                        handlerPatrolInfo);
            } else {
                obtainPatrolTaskListCacheData();
            }
        }
        isCreated = true;
    }

    Handler handlerPatrolInfo = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The loading indicator closes for every result, whether success or failure.
            closeLoading();
            if (msg.what == BaseServices.DATA_SUCCESS) {
                if (msg.obj != null) {
                    mDatas.clear();
                    mDatas.addAll((List<PatrolInfo>) msg.obj);
                    // The statement has no WHERE clause, so it removes cached tasks for every
                    // phone number before the fresh list is stored.
                    db.execSQL("delete from PatrolTaskCacheDatas");
                    String latLng = "";
                    for (PatrolInfo info : mDatas) {
                        // Stores a community's coordinates only when none are saved yet, as lng
                        // and lat joined by ",", the form login stores them in ("121.4,31.2").
                        latLng = UserInformation.getLatLng(info.getCommunityId());
                        if (latLng == null)
                            UserInformation.setLatLng(info.getCommunityId(), info.getLng() + "," +
                                    info.getLat());
                    }
                    // The cache is written before filtering, so it holds the full server list
                    // whatever filter is selected.
                    insertPatrolTaskListData();
                    if (!mSelectStatus.equals("-1")) {
                        filterDatas(mDatas);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A success with no data shows the no-task message and hides the list.
                    mTv_no_task.setVisibility(View.VISIBLE);
                    mLvPatrosInfo.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }

    };

    //获取巡更点
    Handler handlerPatrolPoint = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    mPatrolPointDatas.clear();
                    mPatrolPointDatas.addAll((List<PatrolPoint>) msg.obj);
                    // An empty point list writes nothing, and the loading indicator stays open,
                    // because only savePatrolPoints closes it on success.
                    if (mPatrolPointDatas.size() > 0) {
                        savePatrolPoints(mPatrolPointDatas);
                    }
                    break;
                // Both kinds of failure end the loading indicator and show a cache-failed toast.
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    showToast("缓存数据失败");
                    break;
            }
        }
    };


    //任务图片上传回调
    Handler HandlerUploadPic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        String info = (String) msg.obj;
                        String[] split = info.split(",");
                        // Only the first comma-separated value of the server reply is used as the
                        // image id; for example, "id1,extra" gives "id1".
                        String info2 = split[0];
                        Log.e("xopxop", "服务器返回任务本身图片ID==" + info2);
                        Log.e("xopxop", "isCondition3==" + isCondition3);
                        // When only a task image exists, the record is sent now with that id;
                        // otherwise the id is kept and the exception images start uploading.
                        if (isCondition3) {
                            Log.e("xopxop", "HandlerUploadPic-接收任务本身图片-进行上传任务");
                            mServices.uploadPatrolTask(mTel, mToken,
                                    mSid,
                                    mTask.getAppDate(),
                                    mTask.getCommunityId(), mPid, info2, mTask.getPwaid
                                            (), mTask.getLng(), mTask.getLat(), mTask.getAddressName(),
                                    mTask.getIsException(), mTask.getExceptionContent()
                                    , "", mSname, mTel, handlerSetPatrol);
                        } else {//异常图片
                            // exceptionPicIndex was reset to 0 in temp, so this checks the first
                            // exception path of the current record.
                            if (TextUtils.isEmpty(mCurExceptionPicArr[exceptionPicIndex])) {
                                showToast("异常图片路径为空");
                                return;
                            }
                            Log.e("xopxop", "HandlerUploadPic-接收任务本身图片-下一步异常图片上传");
                            isCondition2Str = info2;
                            mCurExceptionPicArr = mTask.getExceptionImage().split(",");
                            String imgPath2 = mCurExceptionPicArr[exceptionPicIndex];
                            boolean isExists2 = isExist(imgPath2);
                            if (isExists2) {
                                showToast("本地图片已被删除4");
                                return;
                            }
                            mServices.UploadFile(mTel, mToken, imgPath2, mTask
                                            .getPwaid(),
                                    HandlerUploadExcePic, 0);
                        }
                    }
                    break;
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    break;
            }
        }
    };

    //异常图片回调
    Handler HandlerUploadExcePic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        // The index moves past the image that just finished; reaching the array
                        // length means every exception image of this record is uploaded.
                        exceptionPicIndex++;
                        String info = (String) msg.obj;
                        String[] split = info.split(",");
                        String info2 = split[0];
                        Log.e("xopxop", "服务器返回异常图片ID==" + info2);
                        Log.e("xopxop", "isCondition4==" + isCondition4);
                        // Ids are joined with commas in upload order; for three images the result
                        // is "id1,id2,id3".
                        if (TextUtils.isEmpty(mExceptionPic)) {
                            mExceptionPic = info2;
                        } else {
                            mExceptionPic = mExceptionPic + "," + info2;
                        }
                        if (exceptionPicIndex == mCurExceptionPicArr.length) {
                            Log.e("xopxop", "HandlerUploadExcePic-上传任务");
                            // With only exception images, the record is sent with an empty task
                            // image id; otherwise it uses the id kept in isCondition2Str.
                            if (isCondition4) {
                                mServices.uploadPatrolTask(mTel, mToken, mSid, mTask.getAppDate(),
                                        mTask.getCommunityId(),
                                        mPid, "", mTask.getPwaid(), mTask.getLng(), mTask.getLat(),
                                        mTask.getAddressName(), mTask.getIsException(),
                                        mTask.getExceptionContent(), mExceptionPic, mSname, mTel,
                                        handlerSetPatrol);
                            } else {
                                mServices.uploadPatrolTask(mTel, mToken, mSid, mTask.getAppDate(),
                                        mTask.getCommunityId(), mPid, isCondition2Str, mTask.getPwaid(),
                                        mTask.getLng(), mTask.getLat(),
                                        mTask.getAddressName(), mTask.getIsException(),
                                        mTask.getExceptionContent(), mExceptionPic, mSname, mTel,
                                        handlerSetPatrol);
                            }
                        } else {
                            Log.e("xopxop", "HandlerUploadExcePic-接收异常图片-继续异常图片上传");
                            // The next path is checked on disk before its upload; a missing file
                            // stops the chain with a toast.
                            String imgPath = mCurExceptionPicArr[exceptionPicIndex];
                            boolean isExists = isExist(imgPath);
                            if (isExists) {
                                showToast("本地图片已被删除5");
                                return;
                            }
                            mServices.UploadFile(mTel,
                                    mToken, imgPath, mTask.getPwaid(), HandlerUploadExcePic, 0);
                        }
                    }
                    break;
                // On failure only the loading indicator is closed; the current record stays in the
                // table, so a later upload starts again from it.
                case BaseServices.DATA_FAILURE:
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.e("xopxop", "服务器返回异常图片ID出现异常");
                    closeLoading();
                    break;
            }
        }
    };

    //派单任务上传
    Handler handlerSetPatrol = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_SUCCESS:
                    // The counter moves before the row is deleted, so it counts records already
                    // confirmed by the server.
                    mCurTaskIndex++;
                    String wtid = mWTID;
                    // Deleting each confirmed row at once means a failed or interrupted upload
                    // leaves only unsent rows for the next attempt.
                    db.delete("PatrolUpdateCacheDatas", "WTID=? and PWAID=?", new String[]{wtid,
                            mTask.getPwaid()});

                    // After the last record the dialog closes, the list refreshes and a log is
                    // sent; otherwise progress moves forward and temp sends the next record.
                    if (mCurTaskIndex == mUploadTask.size()) {
                        closeLoading();
                        showToast("上传成功");
                        obtainPatrolTaskDatas();
                        mDialog.dismiss();
                        Log.e("xopxop", "handlerSetPatrol上传成功-结束");
                        stop();
                        mDialog.dismiss();
                        Log.e("xpxpxp","==========全部上传成功==========");
                        obtainPatrolTaskDatas();
                        Log.e("hphphp", "mSeep==" + mSeep);
                        long mEndTime = System.currentTimeMillis();
                        if (mDialog != null)
                            mDialog.dismiss();
                        String pointName = mTvPointName.getText().toString();
                        // The reported time is the elapsed milliseconds less 50 for each record
                        // after the first; for example, 5 records in 3000 ms give 3000 - 200 =
                        // 2800.
                        String content = "标识" + "TRUE"
                                + "," + "巡更者姓名：" + UserInformation.getUserInfo().Name + "," + "巡更者电话："
                                + UserInformation.getUserInfo().Tel + "," + "上传时间：" + (mEndTime - mStartTime - (totalCount - 1) * 50)
                                + ","+"巡更点属性：" + mTvPointStatus.getText().toString()
                                + "," + "异常图片数：" + exceptionPicCount
                                + "," + "当前异常图片下标：" + exceptionPicIndex
                                + "," + "当前巡更任务总数：" + mUploadTask.size()
                                + "," + "巡更点名称：" + pointName
                                + "," + "上传瞬时网速：" + mSeep;


                        mServices.SetLog(UserInformation.getUserInfo().Tel, gsApplication
                                .getLabel(), content, "", new Handler());
                    } else if (mCurTaskIndex < mUploadTask.size()) {
                        Log.e("xopxop", "handlerSetPatrol上传成功-继续上传");
                        progressBar.setProgress(mCurTaskIndex);
                        mTvCurIndex.setText(mCurTaskIndex + "");
                        temp(mUploadTask.get(mCurTaskIndex));
                    }
                    break;
                // A failed record keeps its row and stops the chain; records sent before it are
                // already deleted, so a retry sends only the rest.
                case AsyncHttpClient.REQUEST_FAILURE:
                case BaseServices.DATA_FAILURE:
                    closeLoading();
                    showToast("数据上传失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
