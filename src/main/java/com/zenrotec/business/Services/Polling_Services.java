/*
 * Wraps the server's inspection-task endpoints. Each public method builds a relative URL or a
 * parameter set, then starts a GET or POST through AsyncHttpClient with the given server and
 * token. It reports back only by sending an android.os.Message to the caller's Handler. The what
 * field is DATA_SUCCESS with the deserialized entities (or null when Obj is absent), DATA_FAILURE
 * usually with the server's Message text, or REQUEST_FAILURE with no payload; parse errors inside
 * onSuccess are handed to onFailure. Three fetches also store the raw Obj JSON in ACache, and the
 * older methods keep their RequestHandle in public fields.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.NewPolling_TaskList;
import com.zenrotec.business.Entities.NewPolling_TaskPlan;
import com.zenrotec.business.Entities.NewPolling_Template;
import com.zenrotec.business.Entities.Polling;
import com.zenrotec.business.Entities.PollingCacheTemplate;
import com.zenrotec.business.Entities.PollingDetailList;
import com.zenrotec.business.Entities.PollingReportCommunityDatas;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Entities.PollingTableData;
import com.zenrotec.business.Entities.SubPollingObj;
import com.zenrotec.business.Entities.TaskDetailerInfo;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrotec.Property.Utils.ACache;

public class Polling_Services extends BaseServices {
	/**
	 * Handles from the older request methods. Each field is overwritten by the next call of its
	 * method, so it only refers to the latest request that method started.
	 */
	public RequestHandle Handle_Pollling_Main;
	public RequestHandle Handle_Pollling_DetailList;
	public RequestHandle Handle_Pollling_CacheTemplate;
	public RequestHandle Handle_Pollling_SubInfo;
	/**
	 * All four report methods assign this one field, so after several report calls it holds only
	 * the request started last. Earlier report requests cannot be reached through it.
	 */
	public RequestHandle Handle_GetCommunityPollingCountsByPID;
	/**
	 * Reassigned from ACache.get(mContext) each time a cached fetch succeeds with a non-null Obj,
	 * and stays null until that happens.
	 */
	public ACache mACache;

	/**
	 * Stores the context in the inherited mContext, which every request and every cache lookup
	 * uses. No request is started here.
	 */
	public Polling_Services(Context context) {
		this.mContext = context;
	}

	/**
	 * Fetches the main inspection list for a UID. On success the raw Obj text replaces the entry
	 * under the fixed cache key pollingMain, and the Polling entities go to the handler. This
	 * method has no marker check on Message.
	 */
	public void getMainList(String server, String token, final String uid, final Handler handler) {
		// String.format inserts uid as given, so a null uid becomes the text null in the query
		// string.
		String url = String.format("Inspection_Task/APP_GetMainList_ByUID?UID=%s", uid);
		Log.e("xunjianrenwuliebiao", "url==" + url);
		Handle_Pollling_Main = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("xunjianrenwuliebiao", "response==" + response.toString());
				try {
					// getBoolean throws when Status is missing or not boolean-like, and the catch
					// below turns that into REQUEST_FAILURE.
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						// isNull is true both for an absent Obj and for a JSON null. Either way
						// the handler gets DATA_SUCCESS with obj null, so callers must accept a
						// success with no data.
						if (!response.isNull("Obj")) {
							mACache = ACache.get(mContext);
							// The raw Obj string is cached before it is deserialized. If toObjects
							// then throws, the cache is already updated but the handler receives
							// REQUEST_FAILURE.
							mACache.put("pollingMain", response.getString("Obj"));
							msg.obj = new JSONDeserialize<Polling>(Polling.class, response.getString("Obj")).toObjects();
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						// If Status is false and Message is missing, getString throws here and the
						// caller sees REQUEST_FAILURE instead of DATA_FAILURE.
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Calling onFailure directly makes a malformed success body end like a
					// transport error: a REQUEST_FAILURE message with no obj.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.i("asdasdasdasa", "getMainList");
				Message msg = new Message();
				// throwable and errorResponse are not forwarded, so the handler only learns that
				// the request failed, not why.
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the detail list of one inspection by MID. The raw Obj is cached under the MID string
	 * itself, so each MID keeps its own entry and a later fetch of the same MID overwrites it.
	 */
	public void getDetailList(String server, String token, final String mid, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetDetailList_ByMID?MID=%s", mid);
		Handle_Pollling_DetailList = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("rprprp","巡检id:"+"---"+mid+"----巡检详情："+response.toString());
				try {
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							mACache = ACache.get(mContext);
							mACache.put(mid, response.getString("Obj"));
							msg.obj = new JSONDeserialize<PollingDetailList>(PollingDetailList.class, response.getString("Obj")).toObjects();
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.i("rprprp", "getDetailList");
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the inspection templates for a UID. The raw Obj text is stored under the key
	 * PollingCache, so it stays available from ACache after the handler has been notified.
	 */
	public void getCacheTemplate(String server, String token, final String uid, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetCacheTemplate?UID=%s", uid);
		Handle_Pollling_CacheTemplate = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("LD.PollingCache", "巡检模板===" + response.toString());
				try {
					String message = response.getString("Message");
					// The marker check runs before Status is read, so a Message containing this
					// text gives DATA_FAILURE even when Status is true. If Message is absent,
					// getString throws and the handler gets REQUEST_FAILURE.
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {
						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = DATA_SUCCESS;
							if (!response.isNull("Obj")) {
								mACache = ACache.get(mContext);
								mACache.put("PollingCache", response.getString("Obj"));
								msg.obj = new JSONDeserialize<PollingCacheTemplate>(PollingCacheTemplate.class, response.getString("Obj")).toObjects();
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// A parse failure (missing Status or Message, or an Obj that will not
					// deserialize) is printed and then passed to onFailure.
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.i("asdasdasdasa", "getCacheTemplate");
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Posts one inspection result. The scalar values go in as individual form parameters, and the
	 * per-item answers are packed into a JSON array under JsonStr. A success carries no obj, so
	 * the handler only learns that the server accepted the post.
	 */
	public void subInspectionInfo(String server, String token, final String uid, final String eNumber, final String fid, final boolean isError, final String remark, final String tid, final String eid, List<SubPollingObj> InspectionInfo, final String saveDate,final String remarkErrorImg,final String longitude,final String latitude,final Handler handler) {
		final String url = String.format("Inspection_Task/APP_SubInspectionInfo");
		RequestParams params = new RequestParams();
		try {
			params.put("EID", eid);
			params.put("ENumber", eNumber);
			params.put("FID", fid);
			params.put("IsError", isError);
			params.put("Remark", remark);
			params.put("TID", tid);
			params.put("UID", uid);
			params.put("SaveDate", saveDate);
			params.put("RemarkErrorImg", remarkErrorImg);//巡检异常图片
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			JSONObject obj;
			JSONArray array = new JSONArray();
			// Each SubPollingObj becomes one object with TFTID, TFTTYPE and Values, in list order,
			// and an empty list posts an empty array. A null list throws NullPointerException,
			// which the JSONException catch does not take, so it reaches the caller and no request
			// is sent.
			for (SubPollingObj sp : InspectionInfo) {
				obj = new JSONObject();
				obj.put("TFTID", sp.TFTID);
				obj.put("TFTTYPE", sp.TFTTYPE);
				obj.put("Values", sp.Values);
				array.put(obj);
			}
			params.put("JsonStr", array);
			Log.e("rprprp", "巡检提交参数" + params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Handle_Pollling_SubInfo = AsyncHttpClient.post(mContext, server, token, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("rprprp", "response==" + response.toString());
				try {
					String message = response.getString("Message");
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {
						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							// Success sends DATA_SUCCESS with obj left null, and any Obj from the
							// server is ignored.
							msg.what = DATA_SUCCESS;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure (int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// When this runs from the catch above, errorResponse is null, so the log then
				// shows null.
				Log.e("asdasdasdasa", "subInspectionInfo" + errorResponse);
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Requests per-community inspection counts for a property company PCID, filtered by the types
	 * and times strings placed into the URL as given. The result is delivered as
	 * PollingReportCommunityDatas. None of the four report methods writes to ACache, so their data
	 * exists only in the handler message.
	 */
	public void getCommunityPollingCountsByPID(String server, String token, String pcid, String types, String times, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetReportCommunitySituation?PCID=%s&types=%s&Times=%s", pcid, types, times);
		Log.i("xunjianbaobiao", "111提交参数===" + url);
		Handle_GetCommunityPollingCountsByPID = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("xunjianbaobiao", "111返回数据===" + response);
				try {
					String message = response.getString("Message");
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {
						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = DATA_SUCCESS;
							if (!response.isNull("Obj")) {
								msg.obj = new JSONDeserialize<PollingReportCommunityDatas>(PollingReportCommunityDatas.class, response.getString("Obj")).toObjects();
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Follows the same flow as getCommunityPollingCountsByPID against the company-level chart
	 * endpoint. The result is deserialized as PollingReportPieChartDetails, the same type
	 * getReportChartByCommunityID produces for a single community.
	 */
	public void getPollingReportChartByPID(String server, String token, String pcid, String types, String times, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetReportChartBy_PropertyCompanyID?PCID=%s&types=%s&Times=%s", pcid, types, times);
		Log.i("xunjianbaobiao", "222提交参数===" + url);
		// Overwrites the handle stored by any earlier report call, so only this request stays
		// reachable through the field.
		Handle_GetCommunityPollingCountsByPID = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("xunjianbaobiao", "222返回数据===" + response);
				try {
					String message = response.getString("Message");
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {
						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = DATA_SUCCESS;
							if (!response.isNull("Obj")) {
								msg.obj = new JSONDeserialize<PollingReportPieChartDetails>(PollingReportPieChartDetails.class, response.getString("Obj")).toObjects();
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches chart data for one community by CID rather than for a company by PCID. The response
	 * handling matches the company-level chart call step for step.
	 */
	public void getReportChartByCommunityID(String server, String token, String cid, String types, String times, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetReportChartBy_CommunityID?CID=%s&types=%s&Times=%s", cid, types, times);
		Log.i("xunjianbaobiao3", "333提交参数===" + url);
		Handle_GetCommunityPollingCountsByPID = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("xunjianbaobiao3", "333返回数据===" + response);
				try {
					String message = response.getString("Message");
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {

						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = DATA_SUCCESS;
							if (!response.isNull("Obj")) {
								msg.obj = new JSONDeserialize<PollingReportPieChartDetails>(PollingReportPieChartDetails.class, response.getString("Obj")).toObjects();
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the per-staff report for a community CID and deserializes it as PollingTableData. A
	 * DATA_FAILURE can come either from the marker text in Message or from a false Status.
	 */
	public void getReportStaffSituation(String server, String token, String cid, String types, String times, final Handler handler) {
		String url = String.format("Inspection_Task/APP_GetReportStaffSituation?CID=%s&types=%s&Times=%s", cid, types, times);
		Log.i("xunjianbaobiao4", "444提交参数===" + url);
		Handle_GetCommunityPollingCountsByPID = AsyncHttpClient.get(mContext, server, token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("xunjianbaobiao4", "444返回数据===" + response);
				try {
					String message = response.getString("Message");
					if (message.contains("拒绝")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					} else {
						boolean isSuccess = response.getBoolean("Status");
						if (isSuccess) {
							Message msg = new Message();
							msg.what = DATA_SUCCESS;
							if (!response.isNull("Obj")) {
								msg.obj = new JSONDeserialize<PollingTableData>(PollingTableData.class, response.getString("Obj")).toObjects();
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = DATA_FAILURE;
							msg.obj = response.getString("Message");
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Fetches the current-day or in-progress task list for a community and staff member from the
	 * Inspection_NewTask endpoints. No RequestHandle is kept and nothing is cached.
	 */
	public void obtainTaskList(String server,String token,String cid,String staffId,final Handler handler){
		String url = String.format("Inspection_NewTask/WYAPP_GetTheDayOrProcessingList?CID=%s&StaffID=%s", cid,staffId);
		Log.e("xinxunjianrenwuliebiao", "提交参数===" + url);
		// One Message is obtained up front and filled in by whichever callback runs. It is sent at
		// most once per request.
		final Message msg = Message.obtain();
		AsyncHttpClient.get(mContext,server,token,url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("xinxunjianrenwuliebiao", "返回数据===" + response);
				try {
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							msg.obj = new JSONDeserialize<NewPolling_TaskList>(NewPolling_TaskList.class, response.getString("Obj")).toObjects();
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If toObjects throws after what was set to DATA_SUCCESS, onFailure overwrites
					// what with REQUEST_FAILURE. obj was never assigned, so the shared message
					// goes out with obj null.
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Only what is changed here. obj keeps whatever onSuccess had assigned before it
				// failed.
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Fetches the templates for a community and staff member's current-day or in-progress tasks
	 * and delivers NewPolling_Template entities. Unlike obtainTaskList, each callback creates its
	 * own Message.
	 */
	public void obtainTemplate(String server,String token,final String cid,final String staffId,final Handler handler){
		String url = String.format("Inspection_NewTask/WYAPP_GetTheDayOrProcessingTemplate?CID=%s&StaffID=%s", cid,staffId);
		Log.i("xinxunjianmuban", "提交参数===" + url);
		AsyncHttpClient.get(mContext,server,token,url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("xinxunjianmuban", "返回数据===" + response);
				try {
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							msg.obj = new JSONDeserialize<NewPolling_Template>(NewPolling_Template.class, response.getString("Obj")).toObjects();
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				 Message msg = new Message();
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Fetches the monthly task plan. year and month go through %s, so they print as plain decimals
	 * without padding: month 3 gives Month=3, not 03.
	 */
	public void obtainTaskByYear_Month(String server,String token,final String cid,final String staffId,final int year,final int month,final Handler handler){
		String url = String.format("Inspection_NewTask/WYAPP_GettaskMain_Main_ByMonth?CID=%s&StaffID=%s&Year=%s&Month=%s", cid,staffId,year,month);
      	Log.i("xinxunjiahua", "提交参数===" + url);
        AsyncHttpClient.get(mContext,server,token,url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response){
				Log.i("xinxunjiahua", "返回数据===" + response);
				try {
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							msg.obj = new JSONDeserialize<NewPolling_TaskPlan>(NewPolling_TaskPlan.class, response.getString("Obj")).toObjects();
						} else {
							msg.obj = null;
						}

						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = response.getString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Posts a completed new-style task. The header values form one JSON object under TaskInfo, and
	 * the detail entries form a JSON array under TaskDetailerInfo. A null detail list throws
	 * NullPointerException out of the loop, past the JSONException catch, before any request
	 * starts.
	 */
	public void submit(String server,String token,String cid,String tmid,String ndid,String staffId,boolean isError
			,String remark,String remarkErrorImg,String longitude,String latitude,String completeDay,String staffTel,
					   String staffName,String facilitierName,List<TaskDetailerInfo> taskDetailerList,final Handler handler){
        JSONObject obj = null;
		JSONArray detailerInfo = new JSONArray();
		RequestParams params = new RequestParams();
		try {
			obj = new JSONObject();
			obj.put("CID",cid);
			obj.put("TMID", tmid);
			obj.put("NDID", ndid);
			obj.put("StaffID", staffId);
			obj.put("IsError", isError);
			obj.put("Remark", remark);
			obj.put("RemarkErrorImg", remarkErrorImg);//巡检异常图片
			obj.put("longitude",longitude);
			obj.put("latitude", latitude);
			obj.put("CompleteDay", completeDay);
			obj.put("StaffTel", staffTel);
			obj.put("StaffName", staffName);
			obj.put("FacilitierName", facilitierName);
            // TaskInfo is added before the detail loop runs, so a JSONException in the loop still
            // posts TaskInfo but without TaskDetailerInfo.
            params.put("TaskInfo",obj);

			JSONObject detailerObj;
			// Each TaskDetailerInfo is copied field by field in list order, and an empty list
			// posts an empty array.
			for (TaskDetailerInfo tinfo : taskDetailerList) {
				detailerObj = new JSONObject();
				detailerObj.put("ImgTxt", tinfo.ImgTxt);
				detailerObj.put("SelID", tinfo.SelID);
				detailerObj.put("TFID", tinfo.TFID);
				detailerObj.put("TID", tinfo.TID);
				detailerObj.put("Txt", tinfo.Txt);
				detailerInfo.put(detailerObj);
			}
			params.put("TaskDetailerInfo", detailerInfo);
			Log.e("shangchuanrebwu", "params==" + params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in obtainTaskList, this one Message is shared by both callbacks and is sent once per
		// request.
		final  Message msg = Message.obtain();
		AsyncHttpClient.post(mContext,server,token,"Inspection_NewTask/WYAPP_PostSubmitTask",params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.e("shangchuanrebwu", "response==" + response.toString());
				try {
					boolean isSuccess = response.getBoolean("Status");
					if (isSuccess) {
						msg.what = DATA_SUCCESS;
						// optInt returns 0 when Obj is missing or not numeric, and it parses a
						// numeric string (Obj "15" gives 15). A 0 here therefore cannot be told
						// apart from a missing value.
						msg.obj = response.optInt("Obj");
						handler.sendMessage(msg);
					} else {
						msg.what = DATA_FAILURE;
						// A refused submit reports obj 0 rather than the server's Message, so the
						// caller gets no reason text from this message.
						msg.obj = 0;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				 // Only what is replaced. When getBoolean failed in onSuccess, obj was never set
				 // and is still null.
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			}
		});
	}
}
