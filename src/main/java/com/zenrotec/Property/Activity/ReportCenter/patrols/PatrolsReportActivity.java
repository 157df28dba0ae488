/*
 * Shows a patrol report for one day or one month: a list of communities with their point counts,
 * and a pie chart with the reply's named counts. Each load is a two-step chain. A list request's
 * Handler fills mDatas1, sums the counts into mPatrolsPointCount and rebuilds the list, then sends
 * the pie request, whose Handler fills mDatas2, updates the period label and redraws the chart.
 * The previous and next labels step mCurrentDayIndex or mCurrentMonthIndex, and their text chooses
 * day or month mode. The popup's date and month dialogs jump to a chosen period and reset the
 * matching offset, so later steps start from the chosen period.
 */
package com.zenrotec.Property.Activity.ReportCenter.patrols;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zenrotec.Property.R;
import com.zenrotec.Property.Utils.BaseListViewAdapter;
import com.zenrotec.Property.Utils.BaseViewHolder;
import com.zenrotec.Property.Utils.CustomerListView;
import com.zenrotec.Property.Utils.DefaultBaseActivity;
import com.zenrotec.Property.Utils.UserInformation;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Entities.CommunityData;
import com.zenrotec.business.Entities.PatrolsReportPieChart;
import com.zenrotec.business.Services.BaseServices;
import com.zenrotec.business.Services.PatrolServices;
import com.zenrotec.httputils.AsyncHttpClient;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 *巡更报表
 */
@SuppressLint("NewApi")
public class PatrolsReportActivity extends DefaultBaseActivity implements PopupWindow.OnDismissListener {
	
	private ImageButton mIBtnBack;
	private TextView mTvTitle;
	private ImageButton mIbtnSwitchMode;
	/**
	 * Service used for both requests of each chain; it reports results through the Handler passed
	 * as its last argument.
	 */
	private PatrolServices mServices;
	private CustomerListView mLvCommunityInfo;
	private BaseListViewAdapter<CommunityData> mAdapter;
	/**
	 * Backing list for the community list adapter; each list reply clears and refills it in place,
	 * and item clicks index into it.
	 */
	private List<CommunityData> mDatas1;
	/**
	 * Sum of AddressCount over the current mDatas1; it is reset to zero before each sum and shown
	 * as the pie chart's centre text.
	 */
	private int mPatrolsPointCount = 0;
	//获取当前之前之后日期 distance
	private int mCurrentDayIndex = 0;
	/**
	 * Month offset from the current month, negative for past months, used with getMonthAgo for
	 * month mode.
	 */
	private int mCurrentMonthIndex = 0;

	private PopupWindow mPopupWindow;
	private View mPopupWindowView;
	private TextView mTvLastDay;
	private TextView mTvNextDay;
	private TextView mTvShowTime;

	private PieChart mPieChart;
	/**
	 * Rows of the pie reply; setAllChartData turns each row with a non-zero Count into a slice.
	 */
	private List<PatrolsReportPieChart> mDatas2;
	/**
	 * Slice palette; setAllChartData cycles through these four colours when there are more rows
	 * than colours.
	 */
	public static final int[] COLORS = {
		Color.rgb(240, 76, 124),
		Color.rgb(0, 191, 255),
		Color.rgb(245, 166, 35),
		Color.rgb(200, 214, 64),
	};

	/**
	 * Shown with the no-network text when there is no connection at start; the list and chart are
	 * hidden then.
	 */
	private LinearLayout mll_no_data;
	private TextView mTvNoNet;

	@Override
	public void initView() {
		setContentView(R.layout.activity_report_patrols_show);
		mDatas1 = new ArrayList<CommunityData>();
		mDatas2 = new ArrayList<PatrolsReportPieChart>();
		mServices = new PatrolServices(this);
		mIBtnBack = (ImageButton) findViewById(R.id.header_back);
		mTvTitle = (TextView) findViewById(R.id.header_title);
		mTvTitle.setText("巡更报表");
		mIbtnSwitchMode = (ImageButton) findViewById(R.id.header_edit);
		mIbtnSwitchMode.setVisibility(View.VISIBLE);
		mIbtnSwitchMode.setImageResource(R.mipmap.report_center_1);
		mLvCommunityInfo = (CustomerListView) findViewById(R.id.lv_listview);
		mTvLastDay = (TextView) findViewById(R.id.tv_patrols_report_last_day);
		mTvNextDay = (TextView) findViewById(R.id.tv_patrols_report_next_day);
		mTvShowTime = (TextView)findViewById(R.id.tv_patrols_report_showTime);
		mPieChart = (PieChart) findViewById(R.id.spread_pie_chart);
		mll_no_data = (LinearLayout) findViewById(R.id.ll_patrols_report_no_data);
		mTvNoNet = (TextView) findViewById(R.id.tv_patrols_report_no_net);

		//默认发送当天日期
		String date = sdf.format(new Date(System.currentTimeMillis()));
		// Cuts the yyyy-MM-dd string into year (0–4), month (5–7) and day (8–10) for the header
		// label; the other day-mode handlers use the same layout.
		String timeDisplay = date.substring(0, 4)+ "年" +date.substring(5, 7)+ "月" +date.substring(8, 10)+"日";
		mTvShowTime.setText(timeDisplay);
		// Loading is shown only when a request is sent; offline, the no-network views replace the
		// list and chart and nothing is requested.
		if (iSInternetState) {
			showLoading();
			// The fourth argument is a yyyy-MM-dd string. This class passes "0" with day queries
			// and "1" with month queries. The list reply chains into the pie request; loading
			// closes in the pie handlers, or in a list handler whose list fails or is empty.
			mServices.getAppPatrolReport(UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                    UserInformation.getUserInfo().Pid, date, "0", handlerGetAppPatrolReport);
		}else {
			mTvNoNet.setVisibility(View.VISIBLE);
			mLvCommunityInfo.setVisibility(View.GONE);
			mPieChart.setVisibility(View.GONE);
			mll_no_data.setVisibility(View.VISIBLE);
		}

	}

    /**
     *为ListView设置数据
     *setListViewData
     */
	private void setListViewData() {
		// Built again on every list reply over the same mDatas1 list, so the ListView always shows
		// the latest reply.
		mAdapter = new BaseListViewAdapter<CommunityData>(
				PatrolsReportActivity.this, R.layout.patrols_report_item, mDatas1) {
			@Override
			public void convert(BaseViewHolder holder, CommunityData cData) {
				holder.setText(R.id.tv_patrols_report_item_communityName,
                        cData.CommunityName);
				holder.setText(R.id.tv_patrols_report_item_num,
						String.valueOf(cData.AddressCount));
			}

		};

		mLvCommunityInfo.setAdapter(mAdapter);
		
		// Opens the details screen only for communities that have points; a count of zero shows a
		// tip instead, and a negative count does nothing.
		mLvCommunityInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row straight from mDatas1 by position, so the list must not change
				// between display and click.
				int countPoint = mDatas1.get(position).AddressCount;
				if (countPoint > 0) {
					HashMap<String, String> intentValues=new HashMap<String, String>();
					intentValues.put("Title", mDatas1.get(position).CommunityName);
					// Title and CommunityId are the only values passed to the details screen.
					intentValues.put("CommunityId",mDatas1.get(position).CommunityId);

					gotoActivity(
							PatrolsReportDetailsActivity.class.getName(),
							intentValues);
					}else if(countPoint == 0){
					showTip("该小区暂无数据，请查看其它小区",1000);
				}
			}
		});
	}


    /**
     * 饼图数据动态初始化
     *setPieChartData
     */
	private void setPieChartData(){
		// setChart runs first so chart settings are in place before setAllChartData sets the
		// centre text, sizes, and data; it runs again on every pie reply, so each load replays the
		// Y animation.
		setChart(mPieChart);
		setAllChartData(mDatas2,mPieChart);
	}

    /**
     *setChart
     */
	@SuppressLint("ResourceAsColor")
	public void setChart(PieChart mChart) {
		// Sets the look of the pie: percentages, a white hole with a translucent ring of the same
		// radius (61), centre text, touch rotation and tap highlight, a one-second easing
		// animation, and a centred legend below the chart that wraps.
		mChart.setFocusable(true);
		mChart.setFocusableInTouchMode(true);
		mChart.requestFocus();
		// Slices show their share of the total as a percentage, not the raw count.
		mChart.setUsePercentValues(true);
		Description description = mChart.getDescription();
		description.setEnabled(false);
		mChart.setExtraOffsets(8.f, 8.f, 8.f, 8.f);
		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleRadius(61f);
		mChart.setHoleColor(Color.WHITE);
		mChart.setTransparentCircleAlpha(110);
		mChart.setTransparentCircleRadius(61f);
		mChart.setDrawCenterText(true);
		mChart.setCenterTextSize(16f);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(true);
		mChart.setHighlightPerTapEnabled(true);
		mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);
		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart.setDrawEntryLabels(true);
		mChart.setEntryLabelColor(R.color.green_1);
		mChart.setEntryLabelTextSize(10f);
		mChart.setDrawSlicesUnderHole(false);
		mChart.setNoDataText("");

		Legend l = mChart.getLegend();
		l.setEnabled(true);
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setDrawInside(false);
		l.setYOffset(10f);
		l.setWordWrapEnabled(true);

		mChart.setEntryLabelColor(getResources().getColor(R.color.green_1));
		mChart.setEntryLabelTextSize(16f);
	}
    /**
     * 饼图数据和颜色动态装配
     *mTempData
     */
	private void setAllChartData(List<PatrolsReportPieChart> mData,PieChart mChart){
		// Builds slices and colours from mData, sets centre text and chart size, then installs the
		// data and redraws.
		ArrayList<PieEntry> values = new ArrayList<PieEntry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int i=0; i<mData.size();i++) {
			// Rows with a Count of zero get no slice, so their share is not drawn.
			float key1 = mData.get(i).Count.intValue();
			if(key1 !=0)
			values.add(new PieEntry(key1, mData.get(i).Name));
		}
		// Colours are chosen by row index, including rows skipped as zero; past the palette the
		// index wraps, e.g. a = 5 gives 5 - (5/4)*4 = 1, the second colour.
		for (int a = 0; a < mData.size(); a++) {
			if (a < COLORS.length) {
				colors.add(COLORS[a]);
			} else {
				colors.add(COLORS[a- (a / COLORS.length) * COLORS.length]);
			}
		}
		// With an empty reply the centre text and size are left as earlier calls set them;
		// otherwise a total of zero shows the no-data text and a positive total shows the sum
		// above its label.
		if (mData.size()>0) {
			if (mPatrolsPointCount == 0) {
				mChart.setCenterText("暂无相关数据");
				mChart.setCenterTextColor(Color.parseColor("#15B59E"));
				mChart.setCenterTextSize(14f);
			}else if(mPatrolsPointCount > 0){
				mChart.setCenterText(mPatrolsPointCount+"\n巡更点总数");
				mChart.setCenterTextColor(Color.parseColor("#4A4A4A"));
				mChart.setCenterTextSize(14f);
			}
			// Chart size depends on the slice count: under 5 slices gets 350dp and 30-unit
			// offsets, 5 to 14 gets 360dp, and 15 or more gets 400dp, each of the latter with
			// 10-unit offsets.
			if (values.size() >=15 ){
				mChart.setMinimumHeight(Utility.dip2px(this, 400f));
				mChart.setExtraOffsets(10,10,10,10);
			}
			if (values.size() <5 ){
				mChart.setMinimumHeight(Utility.dip2px(this, 350f));
				mChart.setExtraOffsets(30,30,30,30);
			}
			if (values.size() >=5 && values.size() <10){
				mChart.setMinimumHeight(Utility.dip2px(this, 360f));
				mChart.setExtraOffsets(10,10,10,10);
			}
			if (values.size() >=10 && values.size() <15 ){
				mChart.setMinimumHeight(Utility.dip2px(this, 360f));
				mChart.setExtraOffsets(10,10,10,10);
			}
		}
		// Replaces the legend spacing that setChart set (7f horizontal, 0f vertical).
		Legend l = mChart.getLegend();
		l.setXEntrySpace(3f);
		l.setYEntrySpace(5f);
		PieDataSet pieDataSet = new PieDataSet(values,"");
		pieDataSet.setSelectionShift(5f);
		// Values and labels are drawn outside the slices, joined by lines in green_1.
		pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setValueLineColor(getResources().getColor(R.color.green_1));
		pieDataSet.setColors(colors);

		PieData pieData = new PieData(pieDataSet);
		pieData.setValueFormatter(new MyValueFormatter());
		// Set after the line above, so this percent formatter is the one the data keeps; it
		// matches the percentages that setUsePercentValues produces.
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(14f);
		pieData.setValueTextColor(getResources().getColor(R.color.green_1));
		mChart.setData(pieData);
		// Passing null clears any tapped slice before invalidate redraws with the new data.
		mChart.highlightValues(null);
		mChart.invalidate();


	}

    /**
     *设置饼图的值格式
     */
	public static class MyValueFormatter implements IValueFormatter {
		private DecimalFormat mFormat;

		public MyValueFormatter() {
			// The pattern always shows at least one integer digit and exactly one decimal, so
			// 0.04f gives "0.0".
			mFormat = new DecimalFormat("###,###,##0.0");
		}

		@Override
		public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
			return mFormat.format(value) + " $"; // append a dollar-sign
		}
	}


	@Override
	public void initEvent() {
		// All four views route clicks to this activity's onClick, which switches on the view id.
		mIBtnBack.setOnClickListener(this);
		mIbtnSwitchMode.setOnClickListener(this);
		mTvLastDay.setOnClickListener(this);
		mTvNextDay.setOnClickListener(this);
	}

	/**
	 * Shared yyyy-MM-dd formatter for the start-up date and the first chain's pie request; other
	 * methods create their own formatters.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Day chosen in the date dialog, as yyyy-MM-dd; handlerGetAppPatrolReport3 sends it with the
	 * pie request.
	 */
	private String mRecordDayTime;
	/**
	 * Date chosen in the month dialog, as yyyy-MM-dd; handlerGetAppPatrolReport5 uses it for the
	 * pie request and the header label.
	 */
	private String mRecordMonthTime;
	/**
	 * List handler for the start-up load; on success it sends the pie request for today to
	 * handlerGetPartolPieChart. Loading stays shown until that reply.
	 */
	private Handler handlerGetAppPatrolReport = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:
						closeLoading();
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					closeLoading();
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					if (msg.obj != null) {
						// The total is rebuilt from scratch so a new reply never adds to the old
						// sum.
						mPatrolsPointCount = 0;
						mDatas1.clear();
						mDatas1.addAll((List<CommunityData>) msg.obj);
						for (int i = 0; i <mDatas1.size() ; i++) {
							mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).AddressCount;

							Log.i("lpf333" , "AddressCount==="+mDatas1.get(i).AddressCount);
						}
						setListViewData();

						//默认发送当天日期
						String date = sdf.format(new Date(System.currentTimeMillis()));
						// The date is taken again from the clock, so the pie and list may cover
						// different days if the day changes between the two requests.
						mServices.getAppPatrolReportPie(
								UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid,
                                date, "0", handlerGetPartolPieChart);

					} else {
						// A successful reply with no data ends the chain here, so the loading view
						// must close here.
						closeLoading();
					}
					break;	
			}			
			super.handleMessage(msg);
		}
	};

	/**
	 * Pie handler for the start-up load; closing loading before the switch ends the chain whatever
	 * the result is.
	 */
	private Handler handlerGetPartolPieChart = new Handler() {
		public void handleMessage(Message msg) {
			closeLoading();
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:							
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					// The header label is not changed here; initView set it to today before
					// sending the first request.
					if (msg.obj != null) {
						mDatas2.clear();
						mDatas2.addAll((List<PatrolsReportPieChart>)msg.obj);
						setPieChartData();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	// 前一天/后一天切换
	private Handler handlerGetAppPatrolReport2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:
						closeLoading();
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					closeLoading();
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					if (msg.obj != null) {
						mPatrolsPointCount = 0;
						mDatas1.clear();
						mDatas1.addAll((List<CommunityData>)msg.obj);
						for (int i = 0; i <mDatas1.size() ; i++) {
							mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).AddressCount;
						}
						setListViewData();

						// mCurrentDayIndex is read again here, so another step made before this
						// reply would change the day the pie covers.
						mServices.getAppPatrolReportPie(
								UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid,
                                getDistanceDay(mCurrentDayIndex), "0", handlerGetPartolPieChart2);
					} else {
						closeLoading();
					}
					break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Pie handler for day mode, shared by step and date-dialog loads; it rebuilds the header date
	 * from mCurrentDayIndex, not from the request.
	 */
	private Handler handlerGetPartolPieChart2 = new Handler() {
		public void handleMessage(Message msg) {
			closeLoading();
			switch (msg.what) {
			case BaseServices.DATA_FAILURE:							
					showTip("失败",1000);				
				break;
			case AsyncHttpClient.REQUEST_FAILURE:
				Log.i("lipengfei333","--------5--------");
				break;
            case BaseServices.DATA_SUCCESS:
                if (msg.obj != null) {
                    mDatas2.clear();
                    mDatas2.addAll((List<PatrolsReportPieChart>) msg.obj);

                    // For date-dialog loads this matches the chosen day only because selectDate
                    // set mCurrentDayIndex to that day's offset from today.
                    String date = getDistanceDay(mCurrentDayIndex);
                    String timeDisplay = date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8, 10) + "日";
                    mTvShowTime.setText(timeDisplay);
                    setPieChartData();
                }
                break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * List handler for the date dialog; it shows the chosen date as sent, then asks for the pie
	 * data for that same day.
	 */
	private Handler handlerGetAppPatrolReport3 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:
						closeLoading();
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					closeLoading();
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					if (msg.obj != null) {
						mPatrolsPointCount = 0;
						mDatas1.clear();
						mDatas1.addAll((List<CommunityData>) msg.obj);	

						for (int i = 0; i <mDatas1.size() ; i++) {
							mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).AddressCount;

							Log.i("lpf333" , "AddressCount==="+mDatas1.get(i).AddressCount);
						}
						setListViewData();
						// selectDate sets mRecordDayTime before sending the list request, so it is
						// set when this runs.
						if (mRecordDayTime != null){
							mTvShowTime.setText(mRecordDayTime);
							mServices.getAppPatrolReportPie(
									UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                    UserInformation.getUserInfo().Pid,
                                    mRecordDayTime, "0", handlerGetPartolPieChart2);
						}
					} else {
						closeLoading();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};


    /**
     * List handler for month steps; it sends the month pie request with the same offset from the
     * current month.
     */
    private Handler handlerGetAppPatrolReport4 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseServices.DATA_FAILURE:
                        closeLoading();
                        showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    closeLoading();
                    Log.i("lipengfei333","--------5--------");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mPatrolsPointCount = 0;
                        mDatas1.clear();
                        mDatas1.addAll((List<CommunityData>)msg.obj);
                        for (int i = 0; i <mDatas1.size() ; i++) {
                            mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).AddressCount;
                        }
                        setListViewData();
                        Date date = new Date(System.currentTimeMillis());
                        // The month is recomputed from the clock and the offset, giving today's
                        // day of month moved by mCurrentMonthIndex months.
                        String month = getMonthAgo(date, mCurrentMonthIndex);
                        mServices.getAppPatrolReportPie(
                                UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid,
                                month, "1", handlerGetPartolPieChart4);
                    } else {
                        closeLoading();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Pie handler for month steps; the header shows only year and month from the recomputed date.
     */
    private Handler handlerGetPartolPieChart4 = new Handler() {
        public void handleMessage(Message msg) {
            closeLoading();
            switch (msg.what) {
                case BaseServices.DATA_FAILURE:
                        showTip("失败",1000);
                    break;
                case AsyncHttpClient.REQUEST_FAILURE:
                    Log.i("lipengfei333","--------5--------");
                    break;
                case BaseServices.DATA_SUCCESS:
                    if (msg.obj != null) {
                        mDatas2.clear();
                        mDatas2.addAll((List<PatrolsReportPieChart>)msg.obj);
                        Date date = new Date(System.currentTimeMillis());
                        String month = getMonthAgo(date, mCurrentMonthIndex);
                        // Characters 0–4 and 5–7 of yyyy-MM-dd are the year and month, so the day
                        // is dropped from the label.
                        String timeDisplay = month.substring(0, 4) + "年" + month.substring(5, 7) + "月";
                        mTvShowTime.setText(timeDisplay);
                        setPieChartData();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

	/**
	 * List handler for the month dialog; the pie request sends the whole chosen date, day
	 * included, with the month flag "1".
	 */
	private Handler handlerGetAppPatrolReport5 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:
						closeLoading();
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					closeLoading();
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					if (msg.obj != null) {
						mPatrolsPointCount = 0;
						mDatas1.clear();
						mDatas1.addAll((List<CommunityData>) msg.obj);
						for (int i = 0; i <mDatas1.size() ; i++) {
							mPatrolsPointCount = mPatrolsPointCount + mDatas1.get(i).AddressCount;
						}
						setListViewData();
						mServices.getAppPatrolReportPie(
								UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid,
                                mRecordMonthTime, "1", handlerGetPartolPieChart5);
					} else {
						closeLoading();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pie handler for the month dialog; only here do the step labels switch to month mode.
	 */
	private Handler handlerGetPartolPieChart5 = new Handler() {
		public void handleMessage(Message msg) {
			closeLoading();
			switch (msg.what) {
				case BaseServices.DATA_FAILURE:							
						showTip("失败",1000);				
					break;
				case AsyncHttpClient.REQUEST_FAILURE:
					Log.i("lipengfei333","--------5--------");
					break;
				case BaseServices.DATA_SUCCESS:
					if (msg.obj != null) {
						mDatas2.clear();
						mDatas2.addAll((List<PatrolsReportPieChart>)msg.obj);
						// From now on the step labels send month requests; selectDate switches
						// them back to day mode.
						mTvLastDay.setText("前一月");
						mTvNextDay.setText("后一月");
						String timeDisplay = mRecordMonthTime.substring(0, 4) + "年" + mRecordMonthTime.substring(5, 7) + "月";
						mTvShowTime.setText(timeDisplay);
						setPieChartData();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back closes the screen, the header button opens the mode popup, and the two labels step one
	 * period back or forward.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.header_back:
					finish();
				break;
			case R.id.header_edit:
				openPopupWindow(v);
				break;
			case R.id.tv_patrols_report_last_day:
				// Offline, the step returns before showing loading, so the offsets are not
				// changed.
				if (!iSInternetState) {
					showTip("当前网络不可用");
					return;
				}
				showLoading();
				// The label text chooses the mode: day text steps mCurrentDayIndex and month text
				// steps mCurrentMonthIndex.
				String lastText = mTvLastDay.getText().toString().trim();
				if (lastText.equals("前一天")){
					// The offset changes before the request, so the step stays even if the request
					// fails.
					mCurrentDayIndex --;
					mServices.getAppPatrolReport(
							UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid,
                            getDistanceDay(mCurrentDayIndex), "0", handlerGetAppPatrolReport2);
				}else if (lastText.equals("前一月")){
					mCurrentMonthIndex --;
					Log.i("jkhajksdhjkash" , "111mCurrentMonthIndex==="+mCurrentMonthIndex);
					// From today, e.g. offset -1 gives today's day of month in the previous month,
					// clamped by Calendar to that month's length.
					String month = getMonthAgo(new Date(System.currentTimeMillis()), mCurrentMonthIndex);
					Log.i("jkhajksdhjkash" , "month==="+month);
					mServices.getAppPatrolReport(
							UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid,
                            month, "1", handlerGetAppPatrolReport4);
				}
				break;
			case R.id.tv_patrols_report_next_day:
				if (!iSInternetState) {
					showTip("当前网络不可用");
					return;
				}
				showLoading();
				String nextText = mTvNextDay.getText().toString().trim();
				if (nextText.equals("后一天")){
					mCurrentDayIndex ++;
					mServices.getAppPatrolReport(
							UserInformation.getUserInfo().Tel,gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid,
                            getDistanceDay(mCurrentDayIndex), "0", handlerGetAppPatrolReport2);
				}else  if (nextText.equals("后一月")){
					mCurrentMonthIndex ++;
					Log.i("jkhajksdhjkash" , "222mCurrentMonthIndex==="+mCurrentMonthIndex);
					String month = getMonthAgo(new Date(System.currentTimeMillis()),mCurrentMonthIndex);
					Log.i("jkhajksdhjkash" , "month==="+month);
					mServices.getAppPatrolReport(
							UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid,
                            month, "1", handlerGetAppPatrolReport4);
				}
				break;

		}
	}

	/**
	 * Shows the mode popup at the bottom and dims the window; a second call while it is showing
	 * does nothing.
	 */
	private void openPopupWindow(View v) {
		if (mPopupWindow != null && mPopupWindow.isShowing())
			return;
		mPopupWindowView = LayoutInflater.from(this).inflate(
				R.layout.popup_item_patrols_report, null);
		mPopupWindow = new PopupWindow(mPopupWindowView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable to draw and dismiss as expected; an empty
		// BitmapDrawable serves as one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Not focusable and not closed by outside touches, so its rows are the dismiss paths here;
		// each dismiss calls onDismiss.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
		this.mPopupWindow.setAnimationStyle(R.style.PopupWindow1);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(this);
		setOnPopupViewClick(mPopupWindowView);
		// Dimmed here and restored to full opacity in onDismiss.
		setBackgroundAlpha(0.5f);
	}

	/**
	 * Date and month rows open their dialogs and then close the popup; the cancel row only closes
	 * it.
	 */
	private void setOnPopupViewClick(View view) {	
			LinearLayout lldate, llMonth,llCancel;
			lldate = (LinearLayout) view.findViewById(R.id.ll_polling_report_day);
			llMonth = (LinearLayout) view.findViewById(R.id.ll_polling_report_month);
			llCancel = (LinearLayout) view.findViewById(R.id.ll_polling_report_cancel);
			lldate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The dialog is shown before the popup is dismissed; both work on their own
					// windows.
					selectDate();

					mPopupWindow.dismiss();
				}
			});
			llMonth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectMonth();
					mPopupWindow.dismiss();
				}
			});

			llCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});


	}	
	/*
	 * 设置窗口的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// FLAG_DIM_BEHIND and the lowered alpha together fade the activity behind the popup.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	/**
	 * Runs for every dismiss path, so the window is always brought back to alpha 1.
	 */
	@Override
	public void onDismiss() {
		setBackgroundAlpha(1f);
	}
	/**
	 * Asks for one day; confirming sends a day list request for it and sets mCurrentDayIndex to
	 * its offset from today, so later steps start from the chosen day.
	 */
	public void selectDate() {
		final LayoutInflater inflaters ;
		AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(PatrolsReportActivity.this);
			inflaters = LayoutInflater.from(this);
		View layout = inflaters.inflate(R.layout.dialog_date, null);

		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);
		// 隐藏不要的datePicker的属性
		datePicker.setCalendarViewShown(false);

		builder.setView(layout);
		builder.setTitle("选择日期");
			// The negative button carries the confirm label and the positive button the cancel
			// label.
			builder.setNegativeButton("确  定",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// 获取datepicker的属性构造月份（下个月返回0算起）
						showLoading();
						StringBuilder date = new StringBuilder();
						// DatePicker months start at 0, hence the +1; the result is zero-padded
						// yyyy-MM-dd.
						date.append(String.format("%d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));

						mRecordDayTime = String.valueOf(date);

						// Labels switch to day mode at once, before any reply arrives.
						mTvLastDay.setText("前一天");
						mTvNextDay.setText("后一天");

						String prod_prod_bar_begin = String.valueOf(date);
						// The dashes are removed so both dates parse with the yyyyMMdd pattern at
						// midnight.
						String bfore = prod_prod_bar_begin.replace("-",
                                "");
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd");
						long l = System.currentTimeMillis();
						String dateNow = sdf.format(new Date(l));
						Date date1 = sdf.parse(bfore);
						Date date2 = sdf.parse(dateNow);
						GregorianCalendar gc1 = new GregorianCalendar();
						GregorianCalendar gc2 = new GregorianCalendar();
						gc1.setTime(date1);
						gc2.setTime(date2);
						// Both dates are at midnight, so the millisecond gap divides evenly into
						// days; e.g. two days before today gives -172800000 / 86400000 = -2.
						mCurrentDayIndex = (int) ((gc1.getTimeInMillis() - gc2.getTimeInMillis()) / (1000 * 60 * 60 * 24));
						Log.i("asdasdasasdasd", "333mCurrentDayIndex==="+mCurrentDayIndex);
						// Sends the chosen date string itself; handlerGetAppPatrolReport3 reads
						// mRecordDayTime for the pie step.
						mServices.getAppPatrolReport(
								UserInformation.getUserInfo().Tel, gsApplication.getLabel(),
                                UserInformation.getUserInfo().Pid,
								prod_prod_bar_begin, "0", handlerGetAppPatrolReport3);
						dialog.cancel();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}).setPositiveButton("取  消",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * Asks for a month via a full date picker; confirming sets mCurrentMonthIndex to the chosen
	 * month's offset from this month and sends a month list request with the chosen date.
	 */
	public void selectMonth() {
		final LayoutInflater inflaters ;
		AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(PatrolsReportActivity.this);
			inflaters = LayoutInflater.from(this);

		View layout = inflaters.inflate(R.layout.dialog_date, null);

		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);
		// 隐藏不要的datePicker的属性
		datePicker.setCalendarViewShown(false);

		builder.setView(layout);
		builder.setTitle("选择月份");
		builder.setNegativeButton("确  定",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					// 获取datepicker的属性构造月份（下个月返回0算起）
					showLoading();
					StringBuilder date = new StringBuilder();
					// The day stays in the string, and it is sent with the month flag "1".
					date.append(String.format("%d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1,
							datePicker.getDayOfMonth()));

					String month = String.valueOf(date);
					String mMonth = String.valueOf(date);
					mRecordMonthTime = String.valueOf(date);
					Log.i("jkhajksdhjkash" , "mRecordMonthTime==="+mRecordMonthTime);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd");
					long l = System.currentTimeMillis();
					String dateNow = sdf.format(new Date(l));
					String dateMonth = sdf.format(new Date(l));
					// Year and month come from fixed positions of the yyyy-MM-dd strings.
					int yearCompare1 = Integer.parseInt(mMonth.substring(0, 4));
					int yearCompare2 = Integer.parseInt(dateMonth.substring(0, 4));
					Log.i("jkhajksdhjkash" , "yearCompare1==="+yearCompare1);
					int monthCompare1 = Integer.parseInt(month.substring(5, 7));
					int monthCompare2 = Integer.parseInt(dateNow.substring(5, 7));

					// Months apart, counting years as 12; e.g. month 2 of last year with the
					// current month 5 gives -1*12 + 2 - 5 = -15.
					mCurrentMonthIndex =  (yearCompare1 - yearCompare2) * 12 + monthCompare1 - monthCompare2;
					Log.i("jkhajksdhjkash" , "333mCurrentMonthIndex==="+mCurrentMonthIndex);

					// Handled by handlerGetAppPatrolReport5, which uses mRecordMonthTime for the
					// pie request and the label.
					mServices.getAppPatrolReport(
							UserInformation.getUserInfo()	.Tel,gsApplication.getLabel(),
                            UserInformation.getUserInfo().Pid,
							mRecordMonthTime, "1", handlerGetAppPatrolReport5);
					dialog.cancel();

			}

		}).setPositiveButton("取  消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Moves date by distanceMonth months with Calendar.add and formats it as yyyy-MM-dd; a day of
	 * month that the target month lacks is clamped, e.g. day 31 moved into a 30-day month becomes
	 * day 30.
	 */
	public String getMonthAgo(Date date , int distanceMonth){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		//按月偏移
		c.add(Calendar.MONTH, distanceMonth);


		return  sdf.format(c.getTime());
	}


    /**
     * 获取某天前后几天的日期distance为-1表示前一天 1表示后一天
     */
    public static String getDistanceDay(int distance) {
        // Today moved by distance days, as yyyy-MM-dd; 0 is today, -1 yesterday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date();
        Date date = null;

        Calendar cd = Calendar.getInstance();

        cd.setTime(date1);
        // The default lenient Calendar rolls out-of-range days over; on day 1 with distance -1 the
        // result is the last day of the previous month.
        cd.set(Calendar.DATE, cd.get(Calendar.DATE) + distance);

        try {
            // Formatting and then parsing drops the time of day; the string returned matches the
            // first format.
            date = sdf.parse(sdf.format(cd.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sdf.format(date);
    }

}
