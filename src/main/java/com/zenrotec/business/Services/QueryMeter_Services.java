/*
 * Wraps the meter-reading web API. Each public method builds a path or form parameters and issues
 * one asynchronous GET or POST through AsyncHttpClient with the caller's base URL and token. It
 * then reports the outcome to the caller's Handler as a Message, never as a return value. The
 * callbacks read a boolean Status and usually Obj and Message from the reply, and map them to one
 * of three codes: DATA_SUCCESS with the deserialized Obj, DATA_FAILURE with server text, or
 * REQUEST_FAILURE for transport errors. In every method except addMeasure, an exception inside
 * onSuccess also becomes REQUEST_FAILURE, because the catch calls the handler's own onFailure. The
 * only state kept between calls is mCache, which the constructor obtains and
 * getLstMeterRoomByRoomId fills.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenrotec.business.Entities.CacheGuidData;
import com.zenrotec.business.Entities.CacheMeterData;
import com.zenrotec.business.Entities.Meter;
import com.zenrotec.business.Entities.MeterRecordList;
import com.zenrotec.business.Entities.NewMeterInfo;
import com.zenrotec.business.Entities.NewMeterTemplet;
import com.zenrotec.business.Entities.UnitAndRoom;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrotec.Property.Utils.ACache;

/**
 * 功能：抄表历史纪录接口
 * 
 *         功能：（1）将获取到的JSON字符串数据以 LPF + ID为Key值 JSON字符串数据为Value值存入本地
 */
public class QueryMeter_Services extends BaseServices {

	/**
	 * Public field; getLstMeterRoomByRoomId is the only method in this class that writes to it.
	 */
	public ACache mCache;

	/**
	 * mContext, inherited from BaseServices, must be assigned before ACache.get runs because the
	 * cache is looked up from that context; every request method later passes the same field to
	 * AsyncHttpClient.
	 */
	public QueryMeter_Services(Context context) {
		// 获取上下文对象
		mContext = context;
		// 获取ACache对象
		mCache = ACache.get(mContext);
	}

	/**
	 * 根据房间ID获取抄表列表信息
	 * 
	 * @param Url
	 *            URL网址
	 * @param TOKEN_VALUE
	 *            访问接口安全码
	 * @param rid
	 *            房间ID*/
	public void getLstMeterRoomByRoomId(String Url, final String TOKEN_VALUE,
										final String rid, final Handler handler) {
		// API/Meter/GetLstMeterRoomByRoomId/%s
		String catalog = String.format("API/Meter/GetLstMeterRoomByRoomId/%s",
				rid);
		// For rid "12" the path becomes API/Meter/GetLstMeterRoomByRoomId/12. String.format
		// inserts the value as given, so a null rid becomes the text null in the path.
		Log.e("hhhhhhhhh", "提交参数===" + catalog);

		// The call returns immediately; the caller learns the result only when one of the
		// callbacks below sends a Message to handler.
		AsyncHttpClient.get(mContext, Url, TOKEN_VALUE, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("hhhhhhhhh", "房间ID：" + rid + "----------"
								+ response.toString());
						// Any exception here, including a missing Status or Message key, is
						// printed and passed to onFailure.
						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								Message msg = new Message();
								msg.what = DATA_SUCCESS;
								// isNull is true both when Obj is absent and when it holds JSON
								// null. In either case the handler still gets DATA_SUCCESS with
								// obj null, so the receiver has to accept null as a successful
								// empty result.
								if (!response.isNull("Obj")) {
									// 存储查询的Json字符串用于二次进入时快速显示
									mCache.put("LPF" + rid,
											response.getString("Obj"));

									// 返回成功将数据进行反序列化
									JSONDeserialize<Meter> json = new JSONDeserialize<Meter>(
											Meter.class, response
													.getString("Obj"));
									// The cache write comes before deserialization. So if
									// toObjects throws, the raw Obj string is already stored,
									// while the handler receives REQUEST_FAILURE.
									msg.obj = json.toObjects();

								} else {
									msg.obj = null;
								}

								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								// getString throws when Message is absent. Control then lands in
								// the catch, which sends REQUEST_FAILURE.
								msg.obj = response.getString("Message");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors are turned into the same REQUEST_FAILURE that transport
							// errors produce. Casting null makes the call resolve to the
							// JSONObject form of onFailure overridden below.
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Log.i("asdasdasdasa", "getLstMeterRoomByRoomId");
						Message msg = new Message();
						// Only the code is sent; statusCode, throwable and errorResponse are
						// dropped, so the receiver cannot tell a network error from an unreadable
						// reply.
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 钟表历史纪录列表
	 * 
	 * @param Url
	 *            URL网址
	 * @param TOKEN_VALUE
	 *            访问接口安全码
	 * @param id
	 *            钟表ID
	 * @param refreshFlag
	 *            最后一条记录ID*/
	public void getLstMeasureByMeterRoomId(String Url,
										   final String TOKEN_VALUE, final String id, final String refreshFlag,
										   final Handler handler) {
		// "API/Meter/GetLstMeasureByMeterRoomId/%s?lastId=%s&pageSize=%s"
		String catalog = String.format(
				"API/Meter/GetLstMeasureByMeterRoomId/%s?lastId=%s&pageSize=%s",
				id, refreshFlag, 12);

		// refreshFlag goes into lastId and the page size is fixed at 12. For id "7" and
		// refreshFlag "0" the path is API/Meter/GetLstMeasureByMeterRoomId/7?lastId=0&pageSize=12.
		AsyncHttpClient.get(mContext, Url, TOKEN_VALUE, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("LD.NET_DEBUG_INFO", response.toString());
						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								Message msg = new Message();
								msg.what = DATA_SUCCESS;
								// Nothing is cached here, unlike the room list. The page is only
								// deserialized into MeterRecordList objects, and obj is null when
								// Obj is absent or JSON null.
								if (!response.isNull("Obj")) {
									// 返回成功将数据进行反序列化
									JSONDeserialize<MeterRecordList> json = new JSONDeserialize<MeterRecordList>(
											MeterRecordList.class, response
											.getString("Obj"));
									msg.obj = json.toObjects();

								} else {
									msg.obj = null;
								}

								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								// A reply with Status false but no Message makes getString throw,
								// so it surfaces as REQUEST_FAILURE instead of DATA_FAILURE.
								msg.obj = response.getString("Message");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Log.i("asdasdasdasa", "getLstMeasureByMeterRoomId");
						Message msg = new Message();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 功能：添加钟表记录信息
	 * 
	 * @param url
	 *            访问网络
	 * @param token
	 *            安全码
	 * @param Id
	 *            记录误差表ID
	 * @param MeterRoomId
	 *            房间ID
	 * @param thisMeterReading
	 *            本次抄表数
	 * @param dateTime
	 *            抄表时间
	 * @param details
	 *            记录详情
	 * @param StaffId
	 *            员工ID
	 * @param CardID
	 *            小区ID
	 * @param handler
	 *            处理对象
	 */
	public void addMeasure(String url, final String token, final String Id,
			final String MeterRoomId, final String thisMeterReading,
			final String dateTime, final String details, final String StaffId,
			final String CardID, final String Updated, final Handler handler) {

		// 全局的参数信息
		RequestParams params = new RequestParams();
		// 请求JSON对象
		JSONObject measuresJson = new JSONObject();
		// JSON对象数组
		JSONArray array = new JSONArray();

		// Builds exactly one record. The CardID argument is written under the Created key and
		// Updated under Updated, so the server sees these JSON keys, not the parameter names.
		try {
			measuresJson.put("ID", Id);
			measuresJson.put("MeterRoomID", MeterRoomId);
			measuresJson.put("ThisRecord", thisMeterReading);
			measuresJson.put("ReadingTime", dateTime);
			measuresJson.put("Memo", details);
			measuresJson.put("StaffId", StaffId);
			measuresJson.put("Created", CardID);
			measuresJson.put("Updated", Updated);
			array.put(measuresJson);

		} catch (JSONException e1) {
			// If any put throws, array.put is skipped and the request is still posted, carrying an
			// empty array.
			e1.printStackTrace();
		}

		// 添加参数
		params.put("measuresJson", array.toString());
		Log.i("tijiaochaobiaozhi", "提交参数==" + params.toString());
		// The records travel as one form field, measuresJson, whose value is the array text, e.g.
		// [{"ID":"a","MeterRoomID":"b",...}].
		AsyncHttpClient.post(mContext, url, token, "API/Meter/AddMeasure",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("tijiaochaobiaozhi", "服务器返回数据==" + response.toString());
						/*
						 * 包含三个元素： 1、Obj： 2、Status:请求状态，true为请求成功，false为请求失败 3、Message:服务器返回信息
						 */
						String reason = null;
						String Obj = null;
						// 请求状态，解析失败时保持为true
						boolean Status = true;
						// 添加结果状态，解析失败时置为false
						boolean addStatus = true;
						// Status is read before Obj. A response without Obj or with an unparseable
						// Obj is reported to the handler as DATA_FAILURE.
						try {
							// 提取Status数据
							Status = response.getBoolean("Status");
							// 获取Obj数据
							Obj = response.getString("Obj");
							// 字符转义操作
							Obj = Obj.replace("[", "");
							// Every bracket is removed, not just the outer pair, so the reply is
							// read as a single object. For example, Obj
							// [{"Status":false,"Reason":"x"}] becomes
							// {"Status":false,"Reason":"x"}, giving addStatus false and reason x.
							// Any arrays nested inside the element also lose their brackets.
							Obj = Obj.replace("]", "");
							// 解析数据
							JSONObject infoJson = new JSONObject(Obj);
							// 解析Status数据
							addStatus = infoJson.getBoolean("Status");
							// 解析Reason数据
							reason = infoJson.optString("Reason", null);

						} catch (JSONException e) {
							// Only JSONException is caught, and this catch does not call
							// onFailure. Parse errors in this callback therefore never produce
							// REQUEST_FAILURE.
							e.printStackTrace();
							addStatus = false;
						}

						// Outcomes are as follows. Status false gives DATA_FAILURE with the fixed
						// failure text, even when Obj carried a Reason. Status true with addStatus
						// true gives DATA_SUCCESS with no obj. Status true with addStatus false
						// gives DATA_FAILURE with the Reason or the fixed text. A reply missing
						// Status leaves Status true and addStatus false, so it ends in that last
						// case with the fixed text.
						if (Status) {
							if (addStatus) {
								// The pooled Message from obtain belongs to the queue once sent
								// and must not be touched afterwards.
								Message successMsg = Message.obtain();
								successMsg.what = DATA_SUCCESS;
								handler.sendMessage(successMsg);
							} else {
								Message errorMsg = Message.obtain();
								errorMsg.what = DATA_FAILURE;
								// optString("Reason", null) yields null when Reason is absent.
								// isEmpty covers both null and an empty reason, so either case
								// falls back to the fixed text.
								if (TextUtils.isEmpty(reason)) {
									errorMsg.obj = "添加失败";
								} else {
									errorMsg.obj = reason;
								}
								handler.sendMessage(errorMsg);
							}
						} else {
							Message errorMsg = Message.obtain();
							errorMsg.what = DATA_FAILURE;
							errorMsg.obj = "添加失败";
							handler.sendMessage(errorMsg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Message failureMsg = Message.obtain();
						failureMsg.what = AsyncHttpClient.REQUEST_FAILURE;
						// The code alone is sent, so the caller shows no server reason for
						// transport failures of this call.
						handler.sendMessage(failureMsg);
					}
				});
	}

	// 离线抄表新增数据接口
	public void addMeasure2(String url, String token, List<CacheMeterData> msg,
							final Handler handler) {
		// 全局的参数信息
		RequestParams params = new RequestParams();
		// 请求JSON对象
		JSONObject measuresJson = null;
		// JSON对象数组
		JSONArray array = new JSONArray();
		// Builds one JSON object per cached reading, in list order. GUID is sent as ID, MeterID as
		// MeterRoomID and SelectTime as ReadingTime. A null list throws NullPointerException here,
		// before any request is made, and an empty list posts an empty array.
		for (int i = 0; i < msg.size(); i++) {
			measuresJson = new JSONObject();
			try {
				// 表示记录GUID
				measuresJson.put("ID", msg.get(i).GUID);
				// 表示抄表任务ID
				measuresJson.put("MeterRoomID", msg.get(i).MeterID);
				// 表示抄表数据
				measuresJson.put("ThisRecord", msg.get(i).ThisMeterReading);
				// 表示抄表时间
				measuresJson.put("ReadingTime", msg.get(i).SelectTime);
				// 表示抄表备注
				measuresJson.put("Memo", msg.get(i).Memo);
				// 表示抄表员工ID
				measuresJson.put("StaffId", msg.get(i).StaffID);
				// 表示小区ID
				measuresJson.put("Created", msg.get(i).Created);
				// 表示抄表人
				measuresJson.put("Updated", msg.get(i).Updated);
				array.put(measuresJson);
			} catch (JSONException e) {
				// A record whose put throws is left out of the array while the rest are still
				// sent. The server may therefore receive fewer records than msg holds.
				e.printStackTrace();
			}
		}

		// 添加参数
		params.put("measuresJson", array.toString());
		Log.i("uuuuuuuuuuuu", "提交参数===" + params.toString());

		// Uses the same endpoint and form field as addMeasure. The only difference is that the
		// array holds one element per cached reading.
		AsyncHttpClient.post(mContext, url, token, "API/Meter/AddMeasure",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("uuuuuuuuuuuu", response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								Message msg = new Message();
								msg.what = DATA_SUCCESS;
								// 反序列化
								JSONDeserialize<CacheGuidData> json = new JSONDeserialize<CacheGuidData>(
										CacheGuidData.class, response.optString("Obj"));
								// 返回对象
								msg.obj = json.toObjects();
								// On success obj is the list of CacheGuidData deserialized from
								// Obj. An exception thrown by the deserializer is caught below and
								// becomes REQUEST_FAILURE.
								Log.e("uuuuuuuuuuuu", "状态为true===" + msg.obj);
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								// optString is used rather than getString, so a false Status
								// without Message still yields DATA_FAILURE, with an empty string
								// as obj, instead of REQUEST_FAILURE.
								msg.obj = response.optString("Message");
								Log.e("uuuuuuuuuuuu", "状态为false");
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Log.i("uuuuuuuuuuuu", "addMeasure");
						Message msg = new Message();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}
	/**
	 * 删除抄表数据
	 * */
	public void delMeasure(String url, String TOKEN_VALUE,
			final String measureId, final String staffId, final Handler handler) {

		RequestParams params = new RequestParams();
		// Sent as the form fields Id and StaffId. On success the handler gets DATA_SUCCESS with no
		// obj, so any data in the reply is ignored.
		params.put("Id", measureId);
		params.put("StaffId", staffId);

		AsyncHttpClient.post(mContext, url, TOKEN_VALUE, "API/Meter/DelMeasure",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("LD.NET_DEBUG_INFO", response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								Message msg = new Message();
								msg.what = DATA_SUCCESS;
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
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Log.i("asdasdasdasa", "delMeasure");
						Message msg = new Message();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 通过楼栋ID获取钟表列表信息
	 * 
	 * @param url
	 *            访问网络
	 * @param TOKEN_VALUE
	 *            安全码
	 * @param Id
	 *            楼栋ID
	 * @param updateTime
	 *            时间参数
	 * @param handler
	 *            钟表传递参数*/
	public void getLastRecordNewByBuildingIds(String url,
											  final String TOKEN_VALUE, final String Id,
											  final String updateTime, final Handler handler) {
		// API/Meter/GetLastRecordByBuildingIdsNew/%s?lastUpdated=%s&lastId=%s&pageSize=%s
		String catalog = String.format(
				"API/Meter/GetLastRecordByBuildingIdsNew/%s?lastUpdated=%s&lastId=%s&pageSize=%s",
				Id, updateTime, "", 1000);

		// pageSize is fixed at 1000 and updateTime is sent as lastUpdated. For Id "B" and
		// updateTime "T" the path is
		// API/Meter/GetLastRecordByBuildingIdsNew/B?lastUpdated=T&lastId=&pageSize=1000.
		Log.e("opopop", "url==" + catalog);

		AsyncHttpClient.get(mContext, url, TOKEN_VALUE, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("opopop", "response==" + response);

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								Message msg = new Message();
								// 判断是否返回对象为空
								if (response.isNull("Obj")) {
									// A null or absent Obj still counts as success. obj then ends
									// up holding the server Message text, because the null
									// assignment is immediately overwritten, and getData stays
									// empty.
									msg.what = DATA_SUCCESS;
									msg.obj = null;
									msg.obj = response.optString("Message");
								} else {
									// 反馈数据成功
									msg.what = DATA_SUCCESS;
									// When data is present, the raw Obj and Message strings go
									// into a Bundle without being deserialized, and msg.obj stays
									// null. The receiver must tell the two success forms apart by
									// obj versus getData, and parse Obj itself.
									Bundle bundle = new Bundle();
									bundle.putString("Obj", response
											.optString("Obj"));
									bundle.putString("Message", response
											.optString("Message"));

									Log.i("opopop",
											"服务器Obj==" + response.optString("Obj"));
									Log.i("opopop",
											"服务器Message=="
													+ response
													.optString("Message"));
									msg.setData(bundle);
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
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Message msg = new Message();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 根据楼栋ID来获取单元、房间信息(新)
	 * 
	 * @param url
	 *            链接地址
	 * @param TOKEN_VALUE
	 *            安全码
	 * @param buildingId
	 *            楼栋ID
	 * @param cid
	 *            小区ID
	 * @param lastDateTime
	 *            最后一条数据时间
	 * @param isFirst
	 *            是否是第一次获取
	 * @param handler
	 *            handler对象
	 */
	public void getUnitAndRoomInfoByBuildingIds(String url,
			final String TOKEN_VALUE, final String buildingId,
			final String cid, String lastDateTime, boolean isFirst,
			final Handler handler) {
		// API/CommunityInfo/GetRoomByBuildId/%s?cid=%s&lastDateTime==&isFirst=
		String catalog = String.format(
				"API/CommunityInfo/GetRoomByBuildId/%s?cid=%s&lastDateTime=%s&isFirst=%s",
				buildingId, cid, lastDateTime, isFirst);
		// isFirst is formatted as true or false. For buildingId "B", cid "C", lastDateTime "D" and
		// isFirst false, the path is
		// API/CommunityInfo/GetRoomByBuildId/B?cid=C&lastDateTime=D&isFirst=false.
		Log.e("jkjkjk", "url==" + catalog);
		// One Message is obtained before the request and shared by both callbacks. Each path below
		// sends it once, which matters because Android refuses to enqueue a message that is
		// already in use. When onSuccess throws before sending, onFailure sends this same object
		// with only what changed.
		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, url, TOKEN_VALUE, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("jkjkjk", "response==" + response);

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
								// Both JSON null and the literal array text [] give DATA_SUCCESS
								// with obj null, so an empty result arrives as null rather than as
								// an empty list.
								if (response.isNull("Obj")
										|| response.optString("Obj").equals(
												"[]")) {
									message.obj = null;
								} else {
									// 返回成功将数据进行反序列化
									JSONDeserialize<UnitAndRoom> unitAndRoom = new JSONDeserialize<UnitAndRoom>(
											UnitAndRoom.class, response
											.getString("Obj"));
									message.obj = unitAndRoom.toObjects();
								}
								handler.sendMessage(message);
							} else {
								message.what = DATA_FAILURE;
								message.obj = response.getString("Message");
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						// obj keeps whatever was set before the exception. On the paths above,
						// every throwing step runs before obj is assigned, so obj is still the
						// null that obtain returned.
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取模块信息
	 * @param url 链接地址
	 * @param token 安全码
	 * @param cid 小区ID
	 * @param type 模块类型
	 * @param handler 处理对象
	 */
	public void obtainMeterTemplets(String url, String token, final String cid,
			final int type, final Handler handler) {
		// type is an int printed in decimal. For cid "C" and type 2 the path is
		// API/NewMeter/GetMeterTemplate?cid=C&type=2.
		String catalog = String.format(
				"API/NewMeter/GetMeterTemplate?cid=%s&type=%s", cid, type);

		Log.e("huoquyibiaomoban", "url==" + catalog);
		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, url, token, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("huoquyibiaomoban", "response==" + response);

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
								if (response.isNull("Obj")
										|| response.optString("Obj").equals(
												"[]")) {
									message.obj = null;
								} else {
									// 返回成功将数据进行反序列化
									JSONDeserialize<NewMeterTemplet> newMeterTemplet = new JSONDeserialize<NewMeterTemplet>(
											NewMeterTemplet.class, response
													.getString("Obj"));
									message.obj = newMeterTemplet.toObjects();
								}
							} else {
								message.what = DATA_FAILURE;
								message.obj = response.getString("Message");
							}
							// One send after the if/else covers both outcomes. If Message is
							// missing on the failure branch, getString throws first, and the
							// shared message goes out from onFailure instead.
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取楼栋的应抄数
	 * @param url 链接地址
	 * @param token 安全码
	 * @param communityId 小区ID
	 * @param meterId 模块ID
	 * @param handler 处理对象
	 */
	public void obtainMeterCounts(String url, final String token,
			final String communityId, final String meterId,
			final Handler handler) {
		// The ids go in form fields rather than the path. The reply's Obj is deserialized into
		// NewMeterTemplet objects, the same type that obtainMeterTemplets produces.
		RequestParams params = new RequestParams();
		params.put("CommunityId", communityId);
		params.put("MeterId", meterId);

		Log.e("loudongxiayibiao", "params==" + params.toString());

		final Message message = Message.obtain();
		AsyncHttpClient.post(mContext, url, token,
				"API/NewMeter/GetBuildUnitMeterCount", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("loudongxiayibiao", "response==" + response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
								// Only null is special-cased here, unlike obtainMeterTemplets, so
								// an empty Obj array is passed to toObjects.
								if (response.isNull("Obj")) {
									message.obj = null;
								} else {
									// 返回成功将数据进行反序列化
									JSONDeserialize<NewMeterTemplet> newMeterTemplet = new JSONDeserialize<NewMeterTemplet>(
											NewMeterTemplet.class, response.optString("Obj"));
									message.obj = newMeterTemplet.toObjects();
								}
							} else {
								// No obj is set on DATA_FAILURE, so the receiver gets no server
								// text from this method.
								message.what = DATA_FAILURE;
							}
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取套户的模块信息
	 * @param url 链接地址
	 * @param token 安全码
	 * @param communityId 小区ID
	 * @param unitId 单元ID
	 * @param meterId 模块ID
	 * @param handler 处理对象
	 */
	public void obtainMeterInfo(String url, final String token,
			final String communityId, final String unitId, final String meterId,
			final Handler handler) {
		// Same flow as obtainMeterCounts, narrowed to one unit by UnitId. Obj becomes a list of
		// NewMeterInfo.
		RequestParams params = new RequestParams();
		params.put("CommunityId", communityId);
		params.put("UnitId", unitId);
		params.put("MeterId", meterId);

		Log.e("huoqutaohuyibiao", "params==" + params.toString());

		final Message message = Message.obtain();
		AsyncHttpClient.post(mContext, url, token, "API/NewMeter/GetMeterRoom",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("huoqutaohuyibiao", "response==" + response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
								if (response.isNull("Obj")) {
									message.obj = null;
								} else {
									JSONDeserialize<NewMeterInfo> newMeterInfo = new JSONDeserialize<NewMeterInfo>(
											NewMeterInfo.class, response.optString("Obj"));
									message.obj = newMeterInfo.toObjects();
								}

							} else {
								// As in obtainMeterCounts, DATA_FAILURE carries no text.
								message.what = DATA_FAILURE;
							}
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 获取模块的抄表数据信息
	 * @param url 链接地址
	 * @param token 安全码
	 * @param id 模块ID
	 * @param type 模块类型
	 * @param handler 处理对象
	 */
	public void obtainMeterReading(String url, final String token,
			final String id, final int type, final Handler handler) {
		// For id "M" and type 1 the path is API/Meter/GetPreMeasureData?id=M&type=1.
		String catalog = String.format(
				"API/Meter/GetPreMeasureData?id=%s&type=%s", id, type);

		Log.e("huoquyibiaoxinxi", "url==" + catalog);
		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, url, token, catalog,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("huoquyibiaoxinxi", "response==" + response);

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
								if (response.isNull("Obj")) {
									message.obj = null;
								} else {
									// 返回成功将数据进行反序列化
									JSONDeserialize<NewMeterInfo> meterInfo = new JSONDeserialize<NewMeterInfo>(
											NewMeterInfo.class, response
													.optString("Obj"));
									// This uses toObject, not toObjects: Obj is read as a single
									// NewMeterInfo. The receiver therefore casts obj to one
									// object, not a list.
									message.obj = meterInfo.toObject();
								}
							} else {
								message.what = DATA_FAILURE;
								message.obj = response.getString("Message");
							}
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	


	/**
	 * 表具(ID：表示残保表ID或者二供表或者冷/热表ID)
	 * @param url 链接地址
	 * @param token 安全码
	 * @param measureType 模块类型
	 * @param measureDataId 模块抄表数据ID
	 * @param measureReadTime 模块抄表时间
	 * @param thisRecord 本次度数
	 * @param communityId 小区ID
	 * @param staffId 员工ID
	 * @param measureFlg 是表示表头或者是楼层表抄表数据
	 * @param measureId 自己添加的抄表ID
	 * @param handler 处理对象
	 */
	public void addMeterMeasure(String url, final String token,
			final int measureType, final String measureDataId,
			final String measureReadTime, final String thisRecord,
			final String communityId, final String staffId,
			final String measureFlg, final String measureId, 
			final Handler handler) {

		// 全局的参数信息
		RequestParams params = new RequestParams();
		
		// measureType is added as an int and the other values as given strings. Memo is fixed here
		// rather than taken from a parameter.
		params.put("MeasureType", measureType);
		params.put("MeasureDataId", measureDataId);
		params.put("MeasureReadTime", measureReadTime);
		params.put("ThisRecord", thisRecord);
		params.put("CommunityId", communityId);
		params.put("StaffId", staffId);
		params.put("Memo", "");
		params.put("MeasureFlg", measureFlg);
		params.put("MeasureId", measureId);
		
		Log.e("tijiaochaobiaodushu", "params==" + params.toString());
		
		final Message message = Message.obtain();
		AsyncHttpClient.post(mContext, url, token, "API/NewMeter/SetMeterMeasure",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("tijiaochaobiaodushu", "response==" + response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
							} else {
								message.what = DATA_FAILURE;
							}
							// Only what distinguishes the outcomes. obj stays null on both, so the
							// server Message is not passed on.
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 是否记费
	 * @param url 链接地址
	 * @param token 安全码
	 * @param unitId 单元ID
	 * @param startDate 起始时间
	 * @param communityId 小区ID
	 * @param meterId 模块ID
	 * @param type 模块类型
	 * @param handler 处理对象
	 */
	public void isFee(String url, final String token, final String unitId,
			final String startDate, final String communityId, final String meterId,
			final int type, final Handler handler) {
		// The form fields identify unit, start date, community, meter and type. The answer comes
		// back as a boolean in Obj.
		RequestParams params = new RequestParams();
		params.put("UnitId", unitId);
		params.put("StartDate", startDate);
		params.put("CommunityId", communityId);
		params.put("MeterId", meterId);
		params.put("Type", type);
		
		Log.e("shifousuanfei", "params==" + params.toString());
		
		final Message message = Message.obtain();
		AsyncHttpClient.post(mContext, url, token, "API/NewMeter/GetBuildMeasureApprovalFee",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("shifousuanfei", "response==" + response.toString());

						try {
							boolean Status = false;
							Status = response.getBoolean("Status");
							if (Status) {
								message.what = DATA_SUCCESS;
							} else {
								message.what = DATA_FAILURE;
							}
							// obj is set on both branches. optBoolean gives false when Obj is
							// missing or cannot be read as a boolean, so even DATA_FAILURE carries
							// a Boolean rather than message text.
							message.obj = response.optBoolean("Obj");
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}
}
