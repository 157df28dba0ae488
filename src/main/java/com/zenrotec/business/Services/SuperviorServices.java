/*
 * Sends supervisor task requests and one parking fee payment, and turns each JSON reply into a
 * Message for the caller's Handler. Each method formats a URL or builds params, calls
 * AsyncHttpClient with the user id and token, and reads Status, Message and Obj in an anonymous
 * JsonHttpResponseHandler. Each handler creates one Message as an instance field when it is
 * constructed, and onSuccess fills that object. The onFailure of three of the methods replaces it
 * with a new Message first. Single objects come from JSONDeserialize.toObject and the task list
 * from toObjects; no request handles are kept.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.StaffCompleteDetail;
import com.zenrotec.business.Entities.SupervisorStatus;
import com.zenrotec.business.Entities.SupervisorTaskList;
import com.zenrotec.business.Entities.TaskDetail;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the supervisor inspection-task endpoints and one parking payment call. It uses the same
 * Handler protocol as PatrolServices: DATA_SUCCESS, DATA_FAILURE or
 * AsyncHttpClient.REQUEST_FAILURE. JSON errors inside onSuccess are printed and sent as
 * REQUEST_FAILURE.
 */
public class SuperviorServices extends BaseServices{
	
	/**
	 * This private field hides the mContext of BaseServices; the methods here read this one, which
	 * the constructor sets.
	 */
	private Context mContext;
	
	public SuperviorServices(Context context){
		mContext = context;
	}
	
	/**
	 * 获取巡逻任务状态
	 * @param CommunityId
	 * @param staffId
	 * @param TheDay
	 * @param mHandler
	 */
	public void obtainTaskStatus(final String UserID,final String Token,final String CommunityId,final String staffId,
                                 final String TheDay, final Handler mHandler){
		// CommunityId, staffId and TheDay go in as query values exactly as given.
		String url = String
				.format("Inspection_Principal/WYAPP_GetTheDayPrincipalSum?CID=%s&StaffID=%s&TheDay=%s", CommunityId,
						staffId,TheDay);
        Log.e("fuzerenrenwuliebiao", "111提交参数==" + url);
		AsyncHttpClient.get(mContext,UserID,Token, url,
				new JsonHttpResponseHandler(){
            // Created once per handler instance, before any callback runs; onSuccess and onFailure
            // both set what on this same object.
            Message message = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("fuzerenrenwuliebiao", "111服务器返回数据==" + response.toString());
						try {
							if(response.getBoolean("Status")){
								message.what = DATA_SUCCESS;
								// Only an Obj of exactly "[]" counts as empty here; a missing Obj
								// gives an empty string from optString and is still passed to the
								// parser.
								if(!response.optString("Obj").equals("[]")){
									JSONDeserialize<SupervisorStatus> parse = new JSONDeserialize<SupervisorStatus>(SupervisorStatus.class,response.optString("Obj"));
									// toObject reads Obj as a single SupervisorStatus.
									message.obj = parse.toObject();
								}else{
									message.obj = null;
								}
								mHandler.sendMessage(message);
							}else{
								// The rejection reuses the shared message and forwards the server
								// text, which is an empty string if Message is absent.
								message.what = DATA_FAILURE;
								message.obj = response.optString("Message");
								mHandler.sendMessage(message);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(statusCode, headers, ex, (JSONObject) null);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取巡逻任务列表
	 * @param CommunityId
	 * @param staffId
	 * @param TheDay
	 * @param Status
	 * @param mHandler
	 */
	public void obtainTaskLists(final String UserID,final String Token,final String CommunityId, final String staffId,
                                final String TheDay,final int Status, final Handler mHandler){
		// Status is an int formatted through %s, e.g. Status 2 gives ...&Status=2 at the end of
		// the query.
		String url = String.format("Inspection_Principal/WYAPP_GetTheDayPrincipalTaskList?CID=%s&StaffID=%s&TheDay=%s&Status=%s",
				CommunityId,staffId,TheDay,Status);
        Log.e("fuzerenrenwuliebiao", "222提交参数==" + url);
		AsyncHttpClient.get(mContext,UserID,Token,url,new JsonHttpResponseHandler(){
            Message message = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("fuzerenrenwuliebiao", "222服务器返回数据==" + response.toString());
						try {
							if(response.getBoolean("Status")){
								message.what = DATA_SUCCESS;
								// A missing Obj, a JSON null Obj and an empty array "[]" all give
								// DATA_SUCCESS with obj null.
								if(!response.isNull("Obj") && !response.optString("Obj").equals("[]")){
									JSONDeserialize<SupervisorTaskList> parse = new JSONDeserialize<SupervisorTaskList>(SupervisorTaskList.class,response.optString("Obj"));
									// toObjects returns the collection of SupervisorTaskList
									// entries.
									message.obj =  parse.toObjects();
								}else{
									message.obj = null;
								}
								mHandler.sendMessage(message);
							}else{
								// The rejection path builds its own Message and reads the text
								// with getString. getString throws if Message is absent, and the
								// exception then goes to onFailure.
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								msg.obj = response.getString("Message");
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // A new Message replaces the shared one, so the failure goes out on a
                        // fresh object rather than on one onSuccess may already have filled.
                        message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取巡逻任务详情
	 * @param taskId
	 * @param mHandler
	 */
	public void obtainTaskDetails(final String UserID,final String Token,String taskId,final Handler mHandler){
		// taskId is sent as the TMID query value.
		String url = String.format("Inspection_Principal/WYAPP_GetPrincipalTaskInfo?TMID=%s",taskId);
        Log.e("renwuxiangqing", "提交参数==" + url);
		AsyncHttpClient.get(mContext,UserID,Token,url, new JsonHttpResponseHandler(){
            Message message = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("renwuxiangqing", "服务器返回数据==" + response.toString());
						try {
							if(response.getBoolean("Status")){
								message.what = DATA_SUCCESS;
								if(!response.isNull("Obj") && !response.optString("Obj").equals("[]")){
									JSONDeserialize<TaskDetail> parse = new JSONDeserialize<TaskDetail>(TaskDetail.class,response.optString("Obj"));
									// toObject reads Obj as one TaskDetail.
									message.obj = parse.toObject();
								}else{
									message.obj = null;
								}
								mHandler.sendMessage(message);
							}else{
								// getString throws when Message is missing, which ends in the
								// catch and goes to onFailure.
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								msg.obj = response.getString("Message");
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 执行人巡逻任务详情
	 * @param taskId
	 * @param staffId
	 * @param mHandler
	 */
	public void obtainPersonDetails(final String UserID,final String Token,String taskId, String staffId, final Handler mHandler){
		// taskId is sent as TMID and staffId as StaffID, both as given.
		String url = String
				.format("Inspection_Principal/WYAPP_GetPrincipalUserTaskInfo?TMID=%s&StaffID=%s",taskId,staffId);
        Log.e("zhixingrenxiangqing", "提交参数==" + url);
		AsyncHttpClient.get(mContext,UserID,Token,url, new JsonHttpResponseHandler(){
            Message message = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("zhixingrenxiangqing", "服务器返回数据==" + response.toString());
						try {
							if(response.getBoolean("Status")){
								message.what = DATA_SUCCESS;
								if(!response.isNull("Obj") && !response.optString("Obj").equals("[]")){
									JSONDeserialize<StaffCompleteDetail> parse = new JSONDeserialize<StaffCompleteDetail>(StaffCompleteDetail.class,response.optString("Obj"));
									// toObject reads Obj as one StaffCompleteDetail.
									message.obj = parse.toObject();
								}else{
									message.obj = null;
								}
								mHandler.sendMessage(message);
							}else{
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								msg.obj = response.getString("Message");
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // As in the other task calls, the failure goes out on a new Message rather
                        // than the shared one.
                        message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(message);
					}
				});
	}
	
	
	/**
	 * 快捷支付
	 * @param UserID auth_code staffId
	 * @param mHandler
	 */
	public void quickPayment(final String UserID,final String Token, String id,String auth_code,String staffId,String staffName,
                             final Handler mHandler){
		// The four values are packed into one JSON object and sent as the jsonStr form field.
		RequestParams params = new RequestParams();
		JSONObject mObject = new JSONObject();
		try{
			mObject.put("Id", id);
			mObject.put("Auth_code", auth_code);
			mObject.put("StaffId", staffId);
			mObject.put("StaffName", staffName);
		}catch(JSONException e){
			e.printStackTrace();
		}
		params.put("jsonStr", mObject);
        // the payment auth code must not end up in the log
        Log.i("VehicleServices55", "提交参数===Id="+id);
		AsyncHttpClient.post(mContext,UserID,Token,"API/Parking/TempFeePayById",params,new JsonHttpResponseHandler(){
            // One Message is shared by both callbacks of this request.
            Message message = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.i("VehicleServices55", "添加车辆=="+response.toString());
						try {
							// optBoolean treats a missing Status as false, which gives
							// DATA_FAILURE; neither branch sets obj, so the Handler learns only
							// the outcome.
							if(response.optBoolean("Status")){
								message.what = DATA_SUCCESS;
								mHandler.sendMessage(message);
							}else{
								message.what = DATA_FAILURE;
								mHandler.sendMessage(message);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(message);
					}
				});
	}
	
}
