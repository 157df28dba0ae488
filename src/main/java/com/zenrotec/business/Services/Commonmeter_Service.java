/*
 * Sends three authorised requests for shared-meter reading (a community lookup, a meter-type
 * lookup and submitting a reading) and reports each outcome to the caller's Handler as a Message.
 * Each request passes the caller's appId and key plus a relative path to AsyncHttpClient. The
 * returned RequestHandle is kept in a public field, so a caller can reach the pending request
 * after the method returns. Replies are JSON with Status, Obj and Message. The handler gets
 * DATA_SUCCESS with the parsed Obj list or null, DATA_FAILURE with the server's Message text, or
 * REQUEST_FAILURE with no payload. The community lookup also stores the raw Obj text in the ACache
 * under the key Community.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.CommonConsume;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.List;
import com.zenrotec.Property.Utils.ACache;

/**
 * 公共抄表网络请求服务
 */
public class Commonmeter_Service extends BaseServices {
	// 获取公共抄表类型，能否抄表，有效期时间
	public RequestHandle mHandlerGetCommonConsumeType;

	/**
	 * Handle of the latest getCommunityBySID request; each call overwrites it, so only the most
	 * recent one stays reachable.
	 */
	public RequestHandle mHandlerGetCommunity;

	/**
	 * Cache opened from the context in the constructor; in this class only getCommunityBySID
	 * writes to it.
	 */
	private ACache mACache;

	/**
	 * 用Construtor传递参数context
	 */
	public Commonmeter_Service(Context context) {
		this.mContext = context;
		// ACache.get is given mContext, so the assignment above has to come first.
		mACache = ACache.get(mContext);
	}

	/**
	 * 根据社区ID，获取社区信息
	 */
	public void getCommunityBySID(String appId, String key,
			final String communityid, final Handler handler) {

		// communityid is inserted into the path unencoded; for example "12" gives
		// API/CommunityInfo/GetPermissionCommunity/12.
		String path = String.format("API/CommunityInfo/GetPermissionCommunity/%s",
				communityid);

		mHandlerGetCommunity = AsyncHttpClient.get(mContext, appId, key, path,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("aaa", "公摊类型----小区" + response);
						// If anything in this block throws, the exception is printed and the
						// handler receives REQUEST_FAILURE through onFailure.
						try {
							// optBoolean yields false when Status is missing or not true, so such
							// a reply takes the DATA_FAILURE branch.
							if (response.optBoolean("Status")) {
								Message message = Message.obtain();
								message.what = DATA_SUCCESS;
								// isNull is true both when Obj is absent and when it is JSON null;
								// either way the handler still gets DATA_SUCCESS, with obj null,
								// so callers must check obj before using it.
								if (!response.isNull("Obj")) {

									/*
									 * 缓存小区信息
									 */
									mACache.put("Community",
											response.optString("Obj"));

									// The cache write above runs before this parse. If
									// deserialising into FeeQuery objects throws, the text is
									// already stored even though the handler gets REQUEST_FAILURE.
									List<FeeQuery> query = new JSONDeserialize<FeeQuery>(
											FeeQuery.class, response
													.optString("Obj"))
											.toObjects();
									message.obj = query;
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = DATA_FAILURE;
								message.obj = response.optString("Message");
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					// Also called directly from the catch above with a null errorResponse; it
					// ignores all its arguments and sends only the what code.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						Message message = Message.obtain();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 获取公摊类型，能否抄表，有效期时间
	 * 
	 * @param appId
	 *            授权Id
	 * @param key
	 *            授权密钥
	 * @param communityid
	 *            小区ID
	 * @param handler
	 */
	public void getCommonMeterType(String appId, String key,
			final String communityid, final Handler handler) {

		// Built the same way as the community path; for example communityid 12 gives
		// API/Consume/GetConsumeBase/12.
		String path = String.format("API/Consume/GetConsumeBase/%s",
				communityid);

		Log.e("vpvpvp", "公摊类型url==" + path);

		mHandlerGetCommonConsumeType = AsyncHttpClient.get(mContext, appId,
				key, path, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("vpvpvp", "公摊类型response==" + response);
						try {
							if (response.optBoolean("Status")) {
								Message message = Message.obtain();
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// Obj text is parsed into CommonConsume objects; a parse
									// exception lands in the catch and is reported as
									// REQUEST_FAILURE.
									JSONDeserialize<CommonConsume> dataParser = new JSONDeserialize<CommonConsume>(
											CommonConsume.class,
											response.optString("Obj"));

									// 获取公摊类型，能否抄表，有效期时间
									message.obj = dataParser.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = DATA_FAILURE;
								message.obj = response.optString("Message");
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						Message message = Message.obtain();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Handle of the latest commitNewMeterRecord request, overwritten by each call.
	 */
	public RequestHandle mHandlerCommitNewRecord;

	/**
	 * 提交新的公摊表记录
	 * 
	 * ConsumeBaseId 基础数据Id ThisData 用量 StaffId 员工Id ConsumeDate 抄表日期
	 * CommunityId 小区Id Memo 备注
	 * 
	 * @param appId
	 * @param key
	 * @param this_date
	 *            提交公摊抄表的的数值 用量,即 :ThisData
	 * @param consumeBaseId
	 *            公摊类型 ---ConsumeBaseId
	 * @param staffId
	 *            员工Id---StaffId
	 * @param consumeDate
	 *            抄表日期---当前日期
	 * @param communityId
	 *            抄表小区--- communityId
	 * @param memo
	 *            备注
	 * @param handler
	 */
	public void commitNewMeterRecord(String appId, String key,
			String this_date, String consumeBaseId, String staffId,
			String consumeDate, String communityId, String memo,
			final Handler handler) {

		// Values are posted as form fields exactly as given, with no checks or formatting done
		// here.
		RequestParams params = new RequestParams();

		// 公摊类型
		params.put("ConsumeBaseId", consumeBaseId);
		// 用量
		params.put("ThisData", this_date);
		// 员工Id
		params.put("StaffId", staffId);
		// 抄表日期
		params.put("ConsumeDate", consumeDate);
		// 抄表小区ID
		params.put("CommunityId", communityId);
		// 备注
		params.put("Memo", memo);

		mHandlerCommitNewRecord = AsyncHttpClient.post(mContext, appId, key,
				"API/Consume/AddConsumeRecord", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("aaaa", "公摊抄表" + response);
						try {
							// Message is read first because its text is sent in both branches.
							String msg = response.optString("Message");
							// A reply counts as failed when Status is not true, and also when
							// Status is true but Message contains 拒绝. For example, Status true
							// with such a Message still gives DATA_FAILURE carrying that text.
							if (msg.contains("拒绝")
									|| !response.optBoolean("Status")) {
								Message message = new Message();
								message.what = DATA_FAILURE;
								message.obj = msg;
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = DATA_SUCCESS;
								message.obj = msg;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							// Unlike the two lookups, an exception here is only printed and the
							// handler receives no message.
							e.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						Message message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

}
