/*
 * Wraps the server's in/out endpoints for visitor entries and exits, goods passes, invitations,
 * communities and room residents. Each request method builds a relative path or request
 * parameters, starts one asynchronous GET or POST through AsyncHttpClient with mContext, baseurl
 * and token, and returns at once. Results reach the caller only as a Message sent to its Handler.
 * Callbacks read a JSON envelope of Status, Message and Obj and map it to DATA_SUCCESS with a
 * payload or text, DATA_FAILURE with the server's Message, or AsyncHttpClient.REQUEST_FAILURE on
 * transport errors. The constructor must set mContext before any call.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.business.Entities.EntranceGuard;
import com.zenrotec.business.Entities.GoodsOutInInfo;
import com.zenrotec.business.Entities.InviteRecord;
import com.zenrotec.business.Entities.PersonInfosOfRoom;
import com.zenrotec.business.Entities.VisitorRecordInfo;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on mContext, DATA_SUCCESS and DATA_FAILURE inherited through BaseServices. The public
 * RequestHandle fields are overwritten by each matching call, so each holds only the most recent
 * request of its kind. Several methods store no handle at all.
 */
public class OutInServices extends BaseServices {
	//提交物品记录
	public RequestHandle mHandlerCommitGoodsOutMessage;

	//提交访客记录(进入)
	public RequestHandle mHandlerCommitVisitorInMessage;
	//提交访客记录(外访)
	public RequestHandle mHandlerCommitVisitorOutMessage;

	/**
	 * The context is kept in the inherited mContext and passed to every AsyncHttpClient call, so
	 * one instance serves all requests made through it.
	 */
	public OutInServices(Context mContext) {

		this.mContext=mContext;
	}
	 /*
        物品出门记录接口
         */
	public RequestHandle Handle_Goods_record;


	/*
    物品出门记录接口,返回列表集合
     */
	public RequestHandle Handle_getGoodsRecordByStaffID;

	/*
   访客记录接口
    */
	public RequestHandle Handle_visitor_record;

	 /**
	  * Records a visitor entering by posting the record id, entry time, memo, pass-in operator and
	  * car number as form fields to API/InOut/Men/In. The method returns before the reply arrives;
	  * the outcome comes later as a Message on handler.
	  */
	 public  void commitVisitorInMessage(String baseurl,String token,String id,String timeIn,
										 String memo, String passInId, String passInName,String carNo,
										 final Handler handler)
	 {
		 RequestParams params = new RequestParams();
		 params.put("id",id);
		 params.put("timeIn",timeIn);
		 params.put("memo",memo);
		 params.put("passInId",passInId);
		 params.put("passInName",passInName);
		 params.put("carNo",carNo);
		 Log.i("outin0924", "服务器66666==="+params);

		 // The handle is kept in mHandlerCommitVisitorInMessage so a caller can cancel a pending
		 // entry submission; a second call replaces it.
		 mHandlerCommitVisitorInMessage= AsyncHttpClient.post(mContext, baseurl, token, "API/InOut/Men/In", params, new JsonHttpResponseHandler() {
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			 {
				 Log.i("outin0924", "服务器66666==="+response.toString());
				 try {
					// {"Message":"正确的消息","Status":true,"Obj":[]}
					 String gg=response.optString("Message");
					 // A reply counts as refused when Status is false or missing, because
					 // optBoolean defaults to false, or when the Message text contains 拒绝
					 // (rejected) even with Status true. For example {Status:true, Message
					 // containing 拒绝} still goes to DATA_FAILURE. A missing Message gives an empty
					 // string, which never matches.
					 if(gg.contains("拒绝") || !response.optBoolean("Status"))
					 {
						 Message msg = new Message();
						 msg.what = DATA_FAILURE;
						 // Both branches carry the server text in obj, so the handler can show it
						 // whether the commit was accepted or refused.
						 msg.obj = gg;
						 handler.sendMessage(msg);
					 }else {
						 Message msg = new Message();
						 msg.what = DATA_SUCCESS;
						 msg.obj = gg;
						 handler.sendMessage(msg);

					 }
				 } catch (Exception e) {
					 // An exception here is only printed and no Message is sent, so the handler
					 // hears nothing for this reply.
					 e.printStackTrace();
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Message msg = new Message();
				 // Transport or HTTP errors send REQUEST_FAILURE with no obj. The handler must
				 // tell this apart from DATA_FAILURE, where the server did answer but refused.
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			 }

		 });
	 }

	/**
	 * Exit counterpart of commitVisitorInMessage: posts id, timeOut, memo and the pass-out
	 * operator to API/InOut/Men/Out. Replies go through the same refused/accepted rule and Message
	 * codes.
	 */
	public  void commitVisitorOutMessage( String baseurl,String token, String id,
                                           String timeOut, String memo,
                                           String passOutId, String passOutName,
                                           final Handler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("timeOut", timeOut);
		params.put("memo", memo);
		params.put("passOutId", passOutId);
		params.put("passOutName", passOutName);
		Log.i("outin951", "服务器88888===" + params);

		// The handle is kept in mHandlerCommitVisitorOutMessage and replaced on each call.
		mHandlerCommitVisitorOutMessage = AsyncHttpClient.post(mContext, baseurl, token, "API/InOut/Men/Out", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("outin951", "服务器88888===" + response.toString());
				// {"Message":"正确的消息","Status":true,"Obj":[]}
				try {
					String gg = response.optString("Message");
					if (gg.contains("拒绝") || !response.optBoolean("Status")) {
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = gg;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						msg.obj = gg;
						handler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});

	}
    /**
     * Posts a goods pass decision for record id, with operator id and name, time and memo, to
     * API/InOut/Goods/Out. Replies follow the same refused/accepted rule as the visitor commits.
     */
    public  void commitGoodsOutMessage( String baseurl,String token,String id, String passId, String passName,
                                        String passTime, String passMemo, final Handler handler)
	{
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("passId",passId);
		params.put("passName",passName);
		params.put("passTime",passTime);
		params.put("passMemo",passMemo);
		Log.i("outin999", "服务器44444==="+params);
		// Stored in mHandlerCommitGoodsOutMessage, which addVisisterOutIn and commitPersonInfo
		// also assign. Cancelling through it therefore affects whichever of the three was started
		// last.
		mHandlerCommitGoodsOutMessage= AsyncHttpClient.post(mContext, baseurl, token, "API/InOut/Goods/Out", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("outin999", "服务器44444==="+response.toString());
				// {"Message":"正确的消息","Status":true,"Obj":[]}
				try {
					String gg=response.optString("Message");
					if(gg.contains("拒绝") || !response.optBoolean("Status"))
					{
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = gg;
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						msg.obj = gg;
						handler.sendMessage(msg);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
			});

	}

	 //物品记录接口(传员工id获取记录)
	 public  void getGoodsRecordByStaffID(String baseurl, String token, String id,
											 String tel, String startDate,
											 String endDate, String lastId,
											 String pageSize,final Handler handler)
	 {
		 // String.format does no URL encoding, and a null argument becomes the text null. For
		 // example, id "42", empty tel and dates, lastId "0" and pageSize "20" give
		 // GetByStaffIdOrderByTimeIn/42?tel=&startDate=&endDate=&lastId=0&pageSize=20, a path sent
		 // relative to baseurl.
		 String XDUrl = String.format("API/InOut/Goods/GetByStaffIdOrderByTimeIn/%s?tel=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
				 id,tel,startDate,endDate,lastId,pageSize);
		  Log.i("outin369", "服务器11111=="+XDUrl);
		 // The handle is kept in Handle_getGoodsRecordByStaffID; the reply arrives on the
		 // callbacks below.
		 Handle_getGoodsRecordByStaffID=AsyncHttpClient.get(mContext,baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			 {
				 Log.i("outin369", "服务器11111===" + response.toString());
				 // {"Message":"正确的消息","Status":true,"Obj":[]}
				 try {
					 // Only Status true counts as success here; unlike the commit methods, the
					 // Message text is not checked for a refusal.
					 if (response.optBoolean("Status")) {
						 Message msg = Message.obtain();
						 msg.what = DATA_SUCCESS;
						 // isNull is true both for a missing Obj and for JSON null. Both cases
						 // send DATA_SUCCESS with obj null, as does an empty array.
						 if(!response.isNull("Obj")) {
							 // optString renders an array back to JSON text, so an empty array
							 // compares equal to "[]". The caller then sees null rather than an
							 // empty list and must treat null as no records.
							 if (response.optString("Obj").equals("[]")) {
								 msg.obj = null;
							 } else {
								 Gson gson = new Gson();
								 // The anonymous TypeToken subclass keeps the generic
								 // List<GoodsOutInInfo> type, so Gson builds GoodsOutInInfo
								 // elements instead of generic maps.
								 Type type = new TypeToken<List<GoodsOutInInfo>>() {
								 }.getType();
								 List<GoodsOutInInfo> groupsList = gson.fromJson(response.optString("Obj"), type);
								 msg.obj = groupsList;
							 }
						 }else
						 {
							 msg.obj = null;
						 }
						 handler.sendMessage(msg);
					 } else {
						 Message msg = Message.obtain();
						 msg.what = DATA_FAILURE;
						 // On Status false, the server's Message text goes out as obj under
						 // DATA_FAILURE.
						 msg.obj = response.optString("Message");
						 handler.sendMessage(msg);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 // Parsing errors, such as Gson failing on a malformed Obj, are routed to
					 // onFailure, so the caller receives REQUEST_FAILURE instead of no reply.
					 onFailure(statusCode, headers, e, (JSONObject) null);
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Message msg = Message.obtain();
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			 }
		 });

	 }

	 //访客记录接口(传员工id获取记录)
	 public  void getVisitorRecordByStaffID(String baseurl, String token, String id,
											 String tel, String startDate,
											 String endDate, String lastId,
											 String pageSize,final Handler handler)
	 {
		 // The visitor counterpart of getGoodsRecordByStaffID: same query, obj a
		 // List<VisitorRecordInfo>, or null when Obj is null or "[]".
		 String XDUrl = String.format("API/InOut/Men/GetByStaffIdOrderByTimeIn/%s?tel=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
				 id,tel,startDate,endDate,lastId,pageSize);
		 // Unlike the goods query, this request's handle is not stored, so no field can cancel it.
		 Log.i("outin369", "访客记录=="+XDUrl);
		 AsyncHttpClient.get(mContext,baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			 @Override
			 public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			 {
				 Log.i("outin369", "访客记录===" + response.toString());
				 try {
					 if (response.optBoolean("Status")) {
						 Message msg = Message.obtain();
						 msg.what = DATA_SUCCESS;
						 if (!response.isNull("Obj")) {
							 if (response.optString("Obj").equals("[]")) {
								 msg.obj = null;
							 } else {
								 // Any exception thrown while JSONDeserialize parses Obj falls to
								 // the catch below and reaches the caller as REQUEST_FAILURE.
								 JSONDeserialize<VisitorRecordInfo> temp = new JSONDeserialize<VisitorRecordInfo>(
										 VisitorRecordInfo.class, response.optString("Obj"));
								 msg.obj = temp.toObjects();
							 }
						 } else {
							 msg.obj = null;
						 }
						 handler.sendMessage(msg);
					 } else {
						 Message msg = Message.obtain();
						 msg.what = DATA_FAILURE;
						 msg.obj = response.optString("Message");
						 handler.sendMessage(msg);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 onFailure(statusCode, headers, e, (JSONObject) null);
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Message msg = Message.obtain();
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			 }
		 });
	 }

    //访客记录接口(传id获取记录)
    public  void getVisitorRecordByID(String baseurl, String token, String id,final Handler handler)
	{

		// Fetches one visitor record by id from API/InOut/Men/GetById/{id}; the reply carries a
		// single object, not a list.
		String XDUrl = String.format("API/InOut/Men/GetById/%s",
				id);

		// The handle is kept in Handle_visitor_record and replaced on each call.
		Handle_visitor_record=AsyncHttpClient.get(mContext,baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				 Log.i("outin0828", "服务器返回的数据===" + response.toString());
				// {"Message":"正确的消息","Status":true,"Obj":[]}
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						// Emptiness is judged here by optString, which yields an empty string for
						// a missing Obj, so that case sends obj null. There is no "[]" test,
						// because a single object is expected.
						if (!TextUtils.isEmpty(response.optString("Obj"))) {
							Gson gson = new Gson();
							// Gson parses Obj as one VisitorRecordInfo. An Obj holding an array
							// makes Gson throw, which goes through the catch to REQUEST_FAILURE.
							Type type = new TypeToken<VisitorRecordInfo>(){}.getType();
							VisitorRecordInfo groupsList = gson.fromJson(response.optString("Obj"), type);
							msg.obj = groupsList;
							} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = DATA_FAILURE;
						msg.obj = response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = Message.obtain();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});


	}


 	//物品记录接口(传id获取记录)
	public  void getGoodsRecordByID(String baseurl, String token, String id,
									final Handler handler)
	{

        // Goods counterpart of getVisitorRecordByID: it handles a single GoodsOutInInfo the same
        // way and keeps its handle in Handle_Goods_record.
        String XDUrl = String.format("API/InOut/Goods/GetById/%s", id);

        Log.i("outin999", "参数==="+XDUrl);

		Handle_Goods_record=AsyncHttpClient.get(mContext,baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				 Log.i("outin999", "服务器返回的数据===" + response.toString());
				// {"Message":"正确的消息","Status":true,"Obj":[]}
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
							if (!TextUtils.isEmpty(response.optString("Obj"))) {
								Gson gson = new Gson();
								Type type = new TypeToken<GoodsOutInInfo>() {}.getType();
								GoodsOutInInfo groupsList = gson.fromJson(response.optString("Obj"), type);
								msg.obj = groupsList;
							} else {
								msg.obj = null;
							}
						 handler.sendMessage(msg);
					 } else {
						 Message msg = Message.obtain();
						 msg.what = DATA_FAILURE;
						 msg.obj = response.optString("Message");
						 handler.sendMessage(msg);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
					 onFailure(statusCode, headers, e, (JSONObject) null);
				 }
			 }

			 @Override
			 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			 {
				 Message msg = Message.obtain();
				 msg.what = AsyncHttpClient.REQUEST_FAILURE;
				 handler.sendMessage(msg);
			 }
		 });

	 }
	
	
	///获取物业小区列表
	public  void getCommunityByPropertyID(String baseurl, String token, 
			String companyId,final Handler handler)
	{
		// companyId is placed in the query string as companyid; the reply's Obj is parsed as a
		// list of EntranceGuard items.
		String XDUrl = String.format("API/EntranceGuard/Communities?companyid=%s", companyId);

		Log.i("outin924", "1==="+XDUrl);
		AsyncHttpClient.get(mContext,baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("outin924", "2==="+response.toString());
				//{"Message":"", "Status":true,"Obj":[{"GUID": "GUID","Name": "小区名称"}]}
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what=DATA_SUCCESS;
						// Only a missing or null Obj gives obj null here. With no "[]" test, an
						// empty array goes to JSONDeserialize, and the handler gets whatever
						// toObjects returns for it.
						if(!response.isNull("Obj")) {

							JSONDeserialize<EntranceGuard> temp = new JSONDeserialize<EntranceGuard>(
									EntranceGuard.class, response.optString("Obj"));
							List<EntranceGuard> myCardList = temp.toObjects();
							msg.obj=myCardList;
						}else
						{
							msg.obj=null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what=DATA_FAILURE;
						msg.obj=response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
			{
			  Message msg = Message.obtain();
			  msg.what=AsyncHttpClient.REQUEST_FAILURE;
			  handler.sendMessage(msg);
			}
		 });
	 } 	

	 //添加外访记录
	public  void addVisisterOutIn( String baseurl, String token, String id, String created,
									 String roomId, String roomNo, String sponsorId,
									 String sponsorName, String sponsorTel, String inviterName,
									 String inviterTel, String date, String Reasons,
									 boolean isDriving, String carNo, String communityId,final Handler handler)
	{

		// Registers an outside-visit invitation: the fields are gathered into one JSONObject with
		// capitalised keys and posted to API/InOut/Men/Add.
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Id",id);
			jsonObject.put("Created",created);
			jsonObject.put("RoomId",roomId);
			jsonObject.put("RoomNo",roomNo);
			jsonObject.put("SponsorId",sponsorId);
			jsonObject.put("SponsorName",sponsorName);
			jsonObject.put("SponsorTel",sponsorTel);
			jsonObject.put("InviterName",inviterName);
			jsonObject.put("InviterTel",inviterTel);
			jsonObject.put("Date",date);
			jsonObject.put("Reasons",Reasons);
			jsonObject.put("IsDriving",isDriving);
			jsonObject.put("CarNo",carNo);
			jsonObject.put("CommunityId",communityId);
		} catch (JSONException e) {
			// A JSONException is only printed; the request is still sent with whatever fields were
			// put before it.
			e.printStackTrace();
		}
		// The whole record travels as the single parameter jsonStr, unlike commitPersonInfo, which
		// sends each field as its own form field.
		params.put("jsonStr", jsonObject);
		Log.e("cpcpcp", "params==" +  params.toString());

		// The handle goes into mHandlerCommitGoodsOutMessage, the field shared with the goods and
		// room-visitor commits.
		mHandlerCommitGoodsOutMessage = AsyncHttpClient.post(mContext, baseurl, token, "API/InOut/Men/Add", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 Log.i("cpcpcp", "服务器返回数据===" + response.toString());

				try {
					String gg =response.optString("Message");
					// Same refusal rule as the other commits: Status false, or 拒绝 in Message,
					// means DATA_FAILURE, and both branches carry the message text.
					if(gg.contains("拒绝") || !response.optBoolean("Status")){
						Message msg = new Message();
						msg.what = DATA_FAILURE;
						msg.obj = gg;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = DATA_SUCCESS;
						msg.obj = gg;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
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

	//根据编号获取外访信息
	public  void getInviteRecordBySponsorId(String baseurl, String token, String sponsorId, String startDate,
			String endDate, String lastId, String pageSize, final Handler handler)
	{
		// Pages the invitations made by one sponsor. The arguments are formatted into the query
		// without encoding, the same way as the staff queries.
		String xdUrl = String.format("API/InOut/Men/GetBySponsorId/%s?startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
				sponsorId, startDate, endDate, lastId, pageSize);
		Log.i("ioioio", "url===" + xdUrl);
		AsyncHttpClient.get(mContext, baseurl, token, xdUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("ioioio", "服务器返回数据===" + response.toString());

				try {
					if(response.optBoolean("Status")){
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						if(!response.isNull("Obj")) {
							// A null, missing or "[]" Obj each give DATA_SUCCESS with obj null, so
							// the caller must treat null as an empty page.
							if(response.optString("Obj").equals("[]")){
								msg.obj = null;
							}else{
								JSONDeserialize<InviteRecord> temp = new JSONDeserialize<>(
										InviteRecord.class, response.optString("Obj"));
								List<InviteRecord> myCardList = temp.toObjects();
								msg.obj = myCardList;
							}
						}else{
							msg.obj = null;
						}
						handler.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.what = DATA_FAILURE;
						msg.obj = response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = Message.obtain();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});

	}

	//员工id和身份查询访客记录
	public  void getRecordByStaffIdAndIdentity(String baseurl, String token, String staffId, String identity,String tel,
											   String startDate, String endDate, String lastId, int pageSize, final Handler handler)
	{
		// pageSize is an int here, and %s formats it as decimal text, so 20 becomes pageSize=20.
		// identity is an extra query parameter placed before tel.
		String XDUrl = String.format("API/InOut/Men/GetByStaffIdAndIdentityOrderByTimeIn/%s?identity=%s&tel=%s&startDate=%s&endDate=%s&lastId=%s&pageSize=%s",
				staffId,identity,tel,startDate,endDate,lastId,pageSize);
		Log.i("cpcpcp", "url===" + XDUrl);
		AsyncHttpClient.get(mContext, baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("cpcpcp", "服务器返回数据===" + response.toString());
				// {"Message":"正确的消息","Status":true,"Obj":[]}
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							if (response.optString("Obj").equals("[]")) {
								msg.obj = null;
							} else {
								// Parsed into VisitorRecordInfo items, the same element type that
								// getVisitorRecordByStaffID delivers.
								JSONDeserialize<VisitorRecordInfo> temp = new JSONDeserialize<VisitorRecordInfo>(
										VisitorRecordInfo.class, response.optString("Obj"));
								List<VisitorRecordInfo> myCardList = temp.toObjects();
								msg.obj = myCardList;
							}
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = DATA_FAILURE;
						msg.obj = response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = Message.obtain();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});


	}

	//根据Guid查询访客记录的审核状态
	public  void getStatusByGuid(String baseurl, String token, String guid,final Handler handler)
	{

		// Requests API/InOut/GetBusinessTypeById/{guid}, whose Obj is read as a number rather than
		// as a record.
		String XDUrl = String.format("API/InOut/GetBusinessTypeById/%s",guid);
		Log.i("cpcpcp", "url===" + XDUrl);
		AsyncHttpClient.get(mContext, baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("cpcpcp", "服务器返回数据===" + response.toString());
				try {
					// Obj 为整数状态值
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = DATA_SUCCESS;
						if (!response.isNull("Obj")) {
							// optInt boxes the value into an Integer for obj. An Obj that cannot
							// be read as a number gives 0, not an error.
							msg.obj = response.optInt("Obj");
						} else {
							msg.obj = null;
						}
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = DATA_FAILURE;
						msg.obj = response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Unlike the list queries, an exception here is only printed and not passed to
					// onFailure, so the handler gets no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				Message msg = Message.obtain();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});


	}


	//根据房间ID获取房间内的住户
	public  void getPersonInfosByRoomId(String baseurl, String token, String roomId,final Handler handler)
	{
		String XDUrl = String.format("API/InOut/GetRoomAllResident/%s",roomId);
		Log.i("vpvpvp", "url===" + XDUrl);

		// One Message is obtained before the request starts, and the callbacks fill in what and
		// obj before sending it. It is final so the anonymous handler can capture it.
		final Message msg = Message.obtain();
		AsyncHttpClient.get(mContext, baseurl, token, XDUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				Log.i("vpvpvp", "服务器返回数据===" + response.toString());

				try {
					if(response.optBoolean("Status")){
						msg.what = DATA_SUCCESS;
						// There is no isNull test: only an Obj exactly equal to "[]" gives obj
						// null. Any other text, including the empty string from a missing Obj,
						// goes to JSONDeserialize, and an exception there goes through the catch
						// to REQUEST_FAILURE.
						if(response.optString("Obj").equals("[]")){
							msg.obj = null;
						}else{
							JSONDeserialize<PersonInfosOfRoom> temp = new JSONDeserialize<PersonInfosOfRoom>(
									PersonInfosOfRoom.class, response.optString("Obj"));
							List<PersonInfosOfRoom> myCardList = temp.toObjects();
							msg.obj = myCardList;
						}
						handler.sendMessage(msg);
					}else{
						msg.what = DATA_FAILURE;
						msg.obj = response.optString("Message");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(statusCode, headers, e, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				handler.sendMessage(msg);
			}
		});

	}

	//提交访客信息（入室）
	public  void commitPersonInfo(String baseurl, String token, String RoomId, String RoomNo,
									String SponsorId, String SponsorName, String SponsorTel,
									String IdentityType, String InviterName, String InviterTel,
									String Reasons, boolean IsDriving, String CarNo,
									String PassInId, String PassInName, String Memo,
									String CommunityId,final Handler handler)
	{
		// Registers a visitor entering a room, sending each field as a separate form parameter to
		// API/InOut/Men/AddMen.
		RequestParams params = new RequestParams();
		params.put("RoomId",RoomId);
		params.put("RoomNo",RoomNo);
		params.put("SponsorId",SponsorId);
		params.put("SponsorName",SponsorName);
		params.put("SponsorTel",SponsorTel);
		params.put("IdentityType",IdentityType);
		params.put("InviterName",InviterName);
		params.put("InviterTel",InviterTel);
		params.put("Reasons",Reasons);
		// The boolean is boxed to Boolean so RequestParams receives it through its object
		// overload.
		params.put("IsDriving",Boolean.valueOf(IsDriving));
		params.put("CarNo",CarNo);
		params.put("PassInId",PassInId);
		params.put("PassInName",PassInName);
		params.put("Memo",Memo);
		params.put("CommunityId",CommunityId);
		Log.i("vipvip", "params===" + params);

		mHandlerCommitGoodsOutMessage = AsyncHttpClient.post(mContext, baseurl, token, "API/InOut/Men/AddMen", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("vipvip", "response===" + response.toString());
				try {
					// Only Status decides the result, and the replies go out as empty messages.
					// The handler gets no server text for either DATA_SUCCESS or DATA_FAILURE.
					if(response.optBoolean("Status")){
						handler.sendEmptyMessage(DATA_SUCCESS);
					}else{
						handler.sendEmptyMessage(DATA_FAILURE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Network failure likewise sends an empty REQUEST_FAILURE message with no obj.
				handler.sendEmptyMessage(AsyncHttpClient.REQUEST_FAILURE);
			}
		});
	}
}
