/*
 * Wraps parking and vehicle HTTP endpoints of a server in asynchronous calls that report back
 * through an Android Handler. Each public method either formats a relative URL for a GET or fills
 * RequestParams for a POST, then hands it to AsyncHttpClient with the base URL, app key and the
 * stored Context. The response handler reads a JSON envelope with Status, Message and Obj. It
 * turns that envelope into one Message whose what is DATA_SUCCESS, DATA_FAILURE (inherited from
 * BaseServices) or AsyncHttpClient.REQUEST_FAILURE, and whose obj holds parsed Obj data, server
 * text or nothing. The calls are independent: none reads state left by another, and the only
 * shared field is the Context.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.business.Entities.CarChargeType;
import com.zenrotec.business.Entities.CarInfo;
import com.zenrotec.business.Entities.CarStatus;
import com.zenrotec.business.Entities.CommunityContainParkingLot;
import com.zenrotec.business.Entities.FeeQuery;
import com.zenrotec.business.Entities.FixedCarsFeeHistory;
import com.zenrotec.business.Entities.FixedCarsFeeHistoryDetails;
import com.zenrotec.business.Entities.FixedFeeList;
import com.zenrotec.business.Entities.HouseInspectCommunity;
import com.zenrotec.business.Entities.ParkingFeePaymentWay;
import com.zenrotec.business.Entities.ParkingLot;
import com.zenrotec.business.Entities.ParkingSpace;
import com.zenrotec.business.Entities.TemporaryChargeRecord;
import com.zenrotec.business.Entities.TemporaryChargeRecordDetails;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleServices extends BaseServices {

	/**
	 * Context passed to every AsyncHttpClient call; it is set once in the constructor and never
	 * reassigned.
	 */
	private Context mContext;

	public VehicleServices(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 临停收费
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param Id 编号用户订单编号
	 * @param ParkingId 所停车场Id
	 * @param CarPlateNo 车牌识别号
	 * @param PayValue 支付金额
	 * @param ParkingSerial 停车流水
	 * @param ParkingOrder 停车序号
	 * @param ParkingTime 停车时间
	 * @param ParkingMinute 停车时间/分
	 * @param EnterTime 入场时间
	 * @param PayType 支付类型
	 * @param Token 令牌
	 * @param Memo 备注
	 * @param StaffId 收费人Id
	 * @param StaffName 收费人
	 * @param Auth_code 手机授权码
	 * @param handler
	 * */
	public void confirmTempCharge(String baseUrl, String appKey, String Id,
			String ParkingId, String CarPlateNo, double PayValue,
			String ParkingSerial, String ParkingOrder, String ParkingTime,
			int ParkingMinute, String EnterTime, int PayType, String Token,
			String Memo, String StaffId, String StaffName, String Auth_code,
			final Handler handler) {

		// Unlike tempCharge, which sends each field as a separate form parameter, this packs all
		// fields into one JSONObject sent under the single parameter jsonStr to
		// API/Parking/TempFeePay. PayValue keeps its double value, so a fractional amount such as
		// 12.5 goes through unchanged.
		RequestParams params = new RequestParams();

		JSONObject object = new JSONObject();
		// org.json's put removes the key when the value is null, so a null String argument is left
		// out of the JSON rather than sent as null. put(String, double) throws for a NaN or
		// infinite PayValue; the catch then skips every later key, and the partial object is still
		// posted below.
		try {
			object.put("Id", Id);
			object.put("ParkingId", ParkingId);
			object.put("CarPlateNo", CarPlateNo);
			object.put("PayValue", PayValue);
			object.put("ParkingSerial", ParkingSerial);
			object.put("ParkingOrder", ParkingOrder);
			object.put("ParkingTime", ParkingTime);
			object.put("ParkingMinute", ParkingMinute);
			object.put("EnterTime", EnterTime);
			object.put("PayType", PayType);
			object.put("Token", Token);
			object.put("Memo", Memo);
			object.put("StaffId", StaffId);
			object.put("StaffName", StaffName);
			object.put("Auth_code", Auth_code);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("jsonStr", object);

		AsyncHttpClient.post(mContext, baseUrl, appKey, "API/Parking/TempFeePay", params,
				new JsonHttpResponseHandler() {
					// The Message is obtained when this handler object is created, before the
					// request is sent, and the same instance is filled in by whichever callback
					// runs.
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "临停支付==" + response.toString());
						try {
							// optString and optBoolean never throw: a missing Message gives an
							// empty string and a missing Status counts as false, so a reply
							// without Status is reported as DATA_FAILURE with empty text.
							String msg = response.optString("Message");
							Log.i("VehicleServices", "临停支付Message==" + msg);
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// On success obj carries Obj as text from optString, not a parsed
								// object; the caller gets an empty string when Obj is absent.
								message.obj = response.optString("Obj");
								handler.sendMessage(message);
							} else {
								message.what = DATA_FAILURE;
								message.obj = msg;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							// An exception here is only printed, so in that case no Message
							// reaches the handler.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// obj is left as obtained, so the handler sees REQUEST_FAILURE with no
						// server text and no status code.
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 临停收费
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param ParkingId 所停车场Id
	 * @param CarPlateNo 车牌识别号
	 * @param PayValue 支付金额
	 * @param PayType 支付类型
	 * @param Token 令牌
	 * @param Memo 备注
	 * @param StaffId 收费人Id
	 * @param StaffName 收费人
	 * @param Auth_code 手机授权码
	 * @param IP
	 * @param handler
	 * */
	public void tempCharge(String baseUrl, String appKey,
			String ParkingId, String CarPlateNo, int PayValue, int PayType,
			String Token, String Memo, String StaffId, String StaffName,
			String Auth_code, String IP, final Handler handler) {

		// Each value becomes its own form parameter for API/Vehicles/PayTempCarFee. PayValue is an
		// int here, so only whole amounts can be sent, unlike the double in confirmTempCharge; IP
		// is also sent, which confirmTempCharge does not send.
		RequestParams params = new RequestParams();

		params.put("ParkingId", ParkingId);
		params.put("CarPlateNo", CarPlateNo);
		params.put("PayType", PayType);
		params.put("Auth_code", Auth_code);
		params.put("PayValue", PayValue);
		params.put("Token", Token);
		params.put("Memo", Memo);
		params.put("StaffId", StaffId);
		params.put("StaffName", StaffName);
		params.put("IP", IP);

		AsyncHttpClient.post(mContext, baseUrl, appKey,
				"API/Vehicles/PayTempCarFee", params,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("lintingshoufei", "临停支付==" + response.toString());
						try {
							String msg = response.optString("Message");
							// A false or missing Status gives DATA_FAILURE with the Message text;
							// a true Status gives DATA_SUCCESS with Obj as a string, as in
							// confirmTempCharge.
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								message.obj = response.optString("Obj");
								handler.sendMessage(message);
							} else {
								message.what = DATA_FAILURE;
								message.obj = msg;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// On a transport or HTTP failure the reused Message goes out with
						// REQUEST_FAILURE and a null obj.
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
					
				});
	}

	/*
	 * 获取临停收费记录详情
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param id 记录Id
	 */
	public void getTemporaryChargeRecordDetails(String baseUrl, String appKey,
			String id, final Handler handler) {
		// The id is inserted as a query value by String.format; a null id becomes the text null in
		// the URL.
		final String url = String.format("API/Vehicles/GeTempCarFeeHistoryDetials?id=%s", id);

		Log.i("VehicleServices321", "临停收费详情——参数==" + url);

		// Declared final outside the handler so that onSuccess and onFailure share it; the
		// Status-false branch sends a separate Message instead.
		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices321", "获取临停收费记录详情===" + response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// isNull is true both when Obj is absent and when it is JSON null;
								// either way the handler gets DATA_SUCCESS with a null obj, so
								// callers must test obj before use.
								if (!response.isNull("Obj")) {
									// The anonymous TypeToken subclass captures the target type
									// for Gson; for a plain class such as
									// TemporaryChargeRecordDetails this amounts to passing the
									// class itself.
									Type type = new TypeToken<TemporaryChargeRecordDetails>() {
									}.getType();
									Gson gson = new Gson();
									// getString returns the JSON text of Obj; if that text does
									// not fit TemporaryChargeRecordDetails, Gson throws and the
									// catch below turns it into REQUEST_FAILURE.
									message.obj = gson.fromJson(response.getString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Sending parse errors through onFailure gives the caller the same
							// REQUEST_FAILURE as a network error. The DATA_SUCCESS set above is
							// overwritten before anything is sent, because sendMessage is the last
							// step in each branch.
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
	
	/*
	 * 获取临停收费记录详情--已收费
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param id 记录Id
	 */
	public void getAlreadyTemporaryChargeRecordDetails(String baseUrl, String appKey,
			String id, final Handler handler) {
		// Parses the reply into TemporaryChargeRecordDetails exactly as
		// getTemporaryChargeRecordDetails does, but the id goes into the path of
		// API/Parking/GetTempPaidById instead of a query string.
		final String url = String.format("API/Parking/GetTempPaidById/%s", id);

		Log.i("VehicleServices", "临停收费详情——已收费参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.i("VehicleServices", "获取临停已收费记录详情===" + response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Type type = new TypeToken<TemporaryChargeRecordDetails>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(response.getString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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
	 * 获取收费类型
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param ChargeDetailsId 收费单号
	 */
	public void getPaymentMode(String baseUrl, String appKey,
			String ChargeDetailsId, final Handler handler) {
		// Fetches the payment ways for one charge record; Obj is given to JSONDeserialize for
		// ParkingFeePaymentWay, and its toObjects result is sent as obj.
		final String url = String.format("API/Parking/GetLstPayType/%s",
				ChargeDetailsId);

		Log.i("VehicleServices", "临停收费详情——参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "获取临停收费记录详情===" + response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// Any exception from JSONDeserialize or getString lands in the
									// catch below and is reported as REQUEST_FAILURE.
									message.obj = new JSONDeserialize<ParkingFeePaymentWay>(
											ParkingFeePaymentWay.class,
											response.getString("Obj"))
											.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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
	 * 查询停车场
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param communityId 小区Id
	 */
	public void getParkingLot(String baseUrl, String appKey, String communityId,
			final Handler handler) {
		// Lists the parking lots of one community; a non-empty Obj becomes obj through
		// JSONDeserialize for ParkingLot.
		final String url = String.format(
				"API/Vehicles/GetParkingByCommunityId/%s", communityId);

		Log.i("VehicleServices", "查询停车场——参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "获取查询停车场详情==="
								+ response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// optString renders a JSON array back to text, so an empty
									// array gives exactly "[]". For example, Obj: [] yields
									// DATA_SUCCESS with a null obj, while a non-empty array is
									// deserialized. A null or missing Obj takes the outer else and
									// also ends as null, so a null obj means no lots however the
									// server expressed it.
									if (response.optString("Obj").equals("[]")) {
										message.obj = null;
									} else {
										message.obj = new JSONDeserialize<ParkingLot>(
												ParkingLot.class,
												response.getString("Obj"))
												.toObjects();
									}
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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
	 * 查询停车场车位
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param parkingId 查询停车场Id
	 */
	public void getParkingSpace(String baseUrl, String appKey,
			String parkingId, final Handler handler) {
		// Lists the spaces of one lot, deserialized as ParkingSpace; an empty array and a null Obj
		// are handled as in getParkingLot.
		final String url = String.format(
				"API/Vehicles/GetCarportByParkingId/%s", parkingId);

		Log.i("VehicleServices", "查询停车场车位——参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "获取查询停车场车位详情==="
								+ response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									if (response.optString("Obj").equals("[]")) {
										message.obj = null;
									} else {
										message.obj = new JSONDeserialize<ParkingSpace>(
												ParkingSpace.class,
												response.getString("Obj"))
												.toObjects();
									}
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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
	 * 搜索停车场车位
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param parkingId 查询停车场Id
	 * @param carportNO 查询停车场搜索条件
	 */
	public void searchParkingSpace(String baseUrl, String appKey,
			String parkingId, String carportNO, final Handler handler) {
		// parkingId goes into the path and carportNO into the query string; a null carportNO is
		// formatted as the text null and sent as the search term.
		final String url = String.format(
				"API/Vehicles/GetCarportByParkingIdSearch/%s?carportNO=%s",
				parkingId, carportNO);

		Log.i("sousuochewei", "搜索停车场车位参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("sousuochewei", "搜索停车场车位详情==="
								+ response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									if (response.optString("Obj").equals("[]")) {
										message.obj = null;
									} else {
										message.obj = new JSONDeserialize<ParkingSpace>(
												ParkingSpace.class,
												response.getString("Obj"))
												.toObjects();
									}
									// Logs the value about to be sent, which is null for an empty
									// array and otherwise the toObjects result.
									Log.i("sousuochewei", "222message.obj==="
											+ message.obj);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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

	/*
	 * 查询停车场收费标准
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 查询停车场Id
	 */
	public void getParkingFeeStandard(String baseUrl, String appKey,
			String parkingId, final Handler handler) {
		// Reads the fee standards of one lot, deserialized with the HouseInspectCommunity class;
		// an empty array and a null Obj both give a null obj.
		final String url = String.format("API/Vehicles/GetFeeTypeByParkingId/%s", parkingId);

		Log.i("VehicleServices", "查询停车场收费套餐——参数==" + url);

		final Message message = Message.obtain();
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "获取查询停车场收费套餐详情==="
								+ response.toString());
						try {
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									if (response.optString("Obj").equals("[]")) {
										message.obj = null;
									} else {
										message.obj = new JSONDeserialize<HouseInspectCommunity>(
												HouseInspectCommunity.class,
												response.getString("Obj"))
												.toObjects();
									}
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message failure = Message.obtain();
								failure.what = DATA_FAILURE;
								failure.obj = response.optString("Message");
								handler.sendMessage(failure);
							}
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
	 * 添加车辆
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param carNo 车牌识别号
	 * @param parkingId 停车场Id
	 * @param feeTypeId 收费类型
	 * @param type 车锁类型
	 * @param roomId 房屋Id
	 * @param contack 车主
	 * @param mobile 电话
	 * @param rank
	 * @param brand 品牌
	 * @param color 颜色
	 * @param memo 备注
	 * @param vehicleType 车辆类型
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @param staffId 员工ID
	 */
	public void insertCarInfo(String baseUrl, String appKey, String carNo,
			String parkingId, String feeTypeId, int type, String roomId, String contack, String mobile, String rank, String brand,
			String color, String memo, int vehicleType, String startDate, String endDate, String staffId, final Handler handler) {
		// Each car field becomes its own form parameter for API/Vehicles/AddParkingCar. type and
		// vehicleType are sent as ints, and the dates as the strings the caller gives.
		RequestParams params = new RequestParams();

		params.put("NO", carNo);
		params.put("Contack", contack);
		params.put("Mobile", mobile);
		params.put("Rank", rank);
		params.put("Color", color);
		params.put("Memo", memo);
		params.put("RoomId", roomId);
		params.put("Brand", brand);
		params.put("ParkingId", parkingId);
		params.put("FeeTypeId", feeTypeId);
		params.put("Type", type);
		params.put("VehicleType", vehicleType);
		params.put("StartDate", startDate);
		params.put("EndDate", endDate);
		params.put("StaffId", staffId);
		Log.i("VehicleServices", "提交参数===" + params);
		AsyncHttpClient.post(mContext, baseUrl, appKey,
				"API/Vehicles/AddParkingCar", params,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "添加车辆==" + response.toString());
						try {
							// Both outcomes carry the server's Message as obj. opt returns the raw
							// value, so obj is null when Message is absent and may be a non-String
							// when the server sends another JSON type.
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
							} else {
								message.what = DATA_FAILURE;
							}
							message.obj = response.opt("Message");
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						// Unlike the other methods here, the failure Message carries the error
						// JSON body as obj, and that body may be null.
						message.obj = errorResponse;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * 根据小区Id查询楼栋信息
	 * 
	 * @param baseUrl 项目域名
	 * @param appKey key值
	 * @param communityId 小区Id
	 * @param handler 返回消息
	 */
	@Override
	public void getBuildByCID(String baseUrl, String appKey,
			String communityId, final Handler handler) {
		// Overrides the BaseServices method with the same signature, so callers holding a
		// BaseServices reference reach this implementation.
		final String url = String.format(
				"API/CommunityInfo/GetBuildByCID/%s",
				communityId);
		Log.e("mpmpmp", "url==" + communityId);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					// Obtained at construction, but every branch below replaces it with a new
					// Message before sending.
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("mpmpmp", "楼栋数据:" + response.toString());
						try {
							// getBoolean throws when Status is missing or not a boolean, where
							// optBoolean would return false. That case lands in the catch below,
							// which reports it as a request failure.
							if (response.getBoolean("Status")) {
								message = new Message();
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// Obj is converted with JSONDeserialize for FeeQuery, while
									// the unit and room lookups below use Gson with
									// List<FeeQuery>. An empty array is passed to the deserializer
									// as well.
									message.obj = new JSONDeserialize<FeeQuery>(
											FeeQuery.class,
											response.getString("Obj"))
											.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								message = new Message();
								message.what = DATA_FAILURE;
								// getString also throws when Message is missing, so a failed reply
								// without text is reported as a request failure.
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

						// A fresh Message is built here too, so a report made after a parse error
						// in onSuccess goes out in an object that no earlier step touched.
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});

	}
	
	/**
	 * 根据楼栋ID查询单元号
	 * 
	 * @param baseUrl
	 *            项目域名
	 * @param appKey
	 *            key值
	 * @param buildId
	 *            楼栋ID
	 * @param handler
	 *            返回消息
	 */
	@Override
	public void getUnitByBuildId(String baseUrl, String appKey, String buildId,
			final Handler handler) {
		// Lists the units of one building; buildId goes into the path.
		final String url = String.format(
				"API/CommunityInfo/GetUnitByBuildId/%s", buildId);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("mpmpmp", "单元数据:" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message = new Message();
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// TypeToken<List<FeeQuery>> is needed because a List's element
									// type is erased at runtime. Gson uses it to build a List of
									// FeeQuery, so an Obj of [] becomes an empty list rather than
									// null.
									Type type = new TypeToken<List<FeeQuery>>() {
									}.getType();
									Gson gson = new Gson();
									// optString gives the JSON text of Obj, with an array or
									// object rendered back to text for Gson.
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								message = new Message();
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});

	}

	/**
	 * 根据单元ID查询房屋号
	 * 
	 * @param baseUrl
	 *            项目域名
	 * @param appKey
	 *            key值
	 * @param unitId
	 *            单元ID
	 * @param handler
	 *            返回消息
	 */
	@Override
	public void getRoomByUnitId(String baseUrl, String appKey, String unitId,
			final Handler handler) {
		// Lists the rooms of one unit into a List<FeeQuery>, following the same Gson path as
		// getUnitByBuildId.
		final String url = String.format(
				"API/CommunityInfo/GetRoomByUnitId/%s", unitId);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("mpmpmp", "房屋数据:" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								// The success branch fills the Message obtained at construction,
								// while the Status-false branch sends a new one. onFailure
								// replaces the field with another new Message, so a parse error
								// after what was set to DATA_SUCCESS still reports only
								// REQUEST_FAILURE.
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Type type = new TypeToken<List<FeeQuery>>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 *根据单元ID查询房屋信息
	 * 
	 * @param baseUrl
	 * @param appKey
	 * */
	public void getRoomByUnit(String baseUrl, String appKey, String unitId,
							  final Handler handler) {
		// Works like getRoomByUnitId and produces the same List<FeeQuery> result type, but calls
		// GetRoomByUnitId_ContainOw.
		final String url = String.format(
				"API/CommunityInfo/GetRoomByUnitId_ContainOw/%s", unitId);

		Log.e("fangwuxinxidaixingming", "url:" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						Log.e("fangwuxinxidaixingming", "房屋数据:" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Type type = new TypeToken<List<FeeQuery>>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 根据车牌查询车辆信息
	 * 
	 * @param baseUrl 项目域名
	 * @param appKey key值
	 * @param parkingId 停车场ID
	 * @param carNo 车牌号
	 * @param handler 返回消息
	 */
	public void getCarByCarNo(String baseUrl, String appKey, String parkingId,
			String carNo, final Handler handler) {
		// Looks up one car by plate within a lot; parkingId goes into the path and carNo into the
		// query string as given.
		final String url = String.format(
				"API/Vehicles/GetCarInfo/%s?carNO=%s", parkingId, carNo);
		Log.e("mpmpmp", "url==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("mpmpmp", "搜索结果:" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									// A single CarInfo object is expected in Obj. A JSON array
									// there makes Gson throw, which ends as REQUEST_FAILURE.
									Type type = new TypeToken<CarInfo>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								Message msg = new Message();
								msg.what = DATA_FAILURE;
								// Here the Status-false Message carries no text, so callers cannot
								// show the server's Message.
								msg.obj = null;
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
						Log.e("mpmpmp", "onFailure搜索结果:" + errorResponse);
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * 根据车牌号查询车在库状态
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场Id
	 * @param carNO 车牌号
	 * */
	public void getStatusByCarNo(String baseUrl, String appKey,
			String parkingId, String carNO, final Handler handler) {
		// Asks for the in-lot status of a plate; the single Obj is parsed with Gson into
		// CarStatus.
		final String url = String.format(
				"API/Parking/GetStatusByCarNO/%s?carNO=%s", parkingId, carNO);
		Log.e("mpmpmp", "参数url==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("mpmpmp", "在库状态==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Type type = new TypeToken<CarStatus>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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

						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 根据车牌号查询费用
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场Id
	 * @param carNO 车牌号
	 */
	public void getFeeByCarNo(String baseUrl, String appKey, String parkingId,
			String carNO, final Handler handler) {
		// Gets the temporary parking fee for a plate in a lot; Obj is parsed into
		// TemporaryChargeRecordDetails, the same type the two record-detail calls produce.
		final String url = String.format(
				"API/Parking/GetTempFeeByCarNO/%s?carNO=%s", parkingId, carNO);
		Log.e("VehicleServices1","根据车牌查询费用参数url==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices1", "根据车牌查询费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Type type = new TypeToken<TemporaryChargeRecordDetails>() {
									}.getType();
									Gson gson = new Gson();
									message.obj = gson.fromJson(
											response.optString("Obj"), type);
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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

						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 获取固定费用
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场Id
	 * @param carId 车辆ID
	 * @param startTime 开始日期
	 * @param endTime 结束日期
	 */
	public void getFixedFee(String baseUrl, String appKey, String parkingId,
			String carId, String startTime, String endTime,
			final Handler handler) {
		// parkingId goes into the path, and carId, startTime and endTime into the query string in
		// that order, each as given.
		final String url = String
				.format("API/Parking/GetFixedFee/%s?carId=%s&startTime=%s&endTime=%s",
						parkingId, carId, startTime, endTime);
		Log.e("VehicleServices1","获取固定费用参数url==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices1", "获取固定费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// A present Obj is parsed twice: once here to read Fee, and once
								// by JSONDeserialize.
								if (!response.isNull("Obj")) {
									// Obj must be a JSON object here. An array or plain text makes
									// the constructor throw, which is reported as a request failure.
									JSONObject ob = new JSONObject(response.optString("Obj"));
									// Only the Fee field decides emptiness. For Obj {"Fee":[]} the
									// obj is null; for a non-empty Fee the whole Obj, not just
									// Fee, is deserialized into one FixedFeeList. A missing Fee
									// gives an empty string and also goes to the deserializer.
									if (ob.optString("Fee").equals("[]")) {
										message.obj = null;
									}else {
										message.obj = new JSONDeserialize<FixedFeeList>(
												FixedFeeList.class,
												response.getString("Obj"))
												.toObject();
									}
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 包月支付
	 * 
	 * @param baseUrl
	 * @param appKey
	 * @param months 续费月份
	 * @param Token 令牌
	 * @param Memo 备注
	 * @param Payable 支付金额
	 * @param StaffId 员工Id
	 * @param StaffName 员工名称
	 * @param Auth_code 授权码
	 * @param ParkingId 停车场Id
	 * @param CarId 车辆id
	 * @param PayType 支付类型
	 */
	public void paymentFixedFee(String baseUrl, String appKey, String months,
			String Token, String Memo, double Payable, String StaffId,
			String StaffName, String Auth_code, String ParkingId, String CarId,
			int PayType, final Handler handler) {
		// Months is sent as the string the caller gives and Payable as a double; the request posts
		// to API/Parking/FeePay.
		RequestParams params = new RequestParams();

		params.put("Months", months);
		params.put("Token", Token);
		params.put("Memo", Memo);
		params.put("Payable", Payable);
		params.put("StaffId", StaffId);
		params.put("StaffName", StaffName);
		params.put("Auth_code", Auth_code);
		params.put("ParkingId", ParkingId);
		params.put("CarId", CarId);
		params.put("PayType", PayType);

		AsyncHttpClient.post(mContext, baseUrl, appKey, "API/Parking/FeePay",
				params, new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i("VehicleServices", "包月支付==" + response.toString());
						try {
							String msg = response.optString("Message");
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// Unlike the temporary charge calls, success carries the server's
								// Message text rather than Obj, so the caller gets no payment data
								// back.
								message.obj = msg;
								handler.sendMessage(message);
							} else {
								message.what = DATA_FAILURE;
								message.obj = msg;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							// Exceptions are only printed, which leaves the handler without a
							// Message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The reused Message goes out with REQUEST_FAILURE and a null obj.
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 获取临停收费信息
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param Parameter 参数
	 */
	public void getTemporaryCarFeeInfo(String baseUrl, String appKey,
			String Parameter, final Handler handler) {
		// Parameter is inserted as the last path segment of API/Vehicles/GetCarFee; a null becomes
		// the text null.
		final String url = String.format("API/Vehicles/GetCarFee/%s",
				Parameter);

		Log.e("shouyeliebiao", "获取临停费用参数参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("shouyeliebiao", "获取临停费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								Log.e("VehicleServices11", "111==" + response.optString("Obj"));
								Log.e("VehicleServices11", "222==" + response.optString("Obj").equals("[]"));
								// No isNull check comes first. An absent Obj gives an empty string
								// from optString, then getString throws, and the catch reports
								// REQUEST_FAILURE with the fixed text set in onFailure.
								if (response.optString("Obj").equals("[]")) {
									message.obj = null;
								} else {
									message.obj = new JSONDeserialize<TemporaryChargeRecord>(
											TemporaryChargeRecord.class,
											response.getString("Obj"))
											.toObjects();
								}
								handler.sendMessage(message);
							} else {
								// This branch reuses the success Message. If getString throws
								// because Message is absent, onFailure overwrites both what and
								// obj.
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
						// obj carries a fixed error text, so callers can display obj for any
						// failure, unlike most methods here, whose REQUEST_FAILURE obj is null.
						message.obj = "数据请求失败";
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 * 获取临停记录
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场Id
	 * @param lastId 最后Id
	 */
	public void getTempCarFeeHistory(String baseUrl, String appKey,
			String parkingId, String lastId, final Handler handler) {
		// The page size is fixed at 12 in the query, and lastId is sent as given; for example,
		// parkingId P and lastId 0 give parkingId=P&lastId=0&pageSize=12.
		final String url = String.format("API/Vehicles/GeTempCarFeeHistory?parkingId=%s&lastId=%s&pageSize=12", parkingId,lastId);
		Log.e("VehicleServices122", "获取临停费用参数参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices122", "获取临停费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.isNull("Obj")) {
									Log.e("VehicleServices122", "获取临停费用Obj==" + response.optString("Obj"));
									// An empty array and a null or absent Obj both give a null
									// obj, so callers get null rather than an empty list when no
									// records come back.
									if (response.optString("Obj").equals("[]")) {
										message.obj = null;
									} else {
										message.obj = new JSONDeserialize<TemporaryChargeRecord>(
												TemporaryChargeRecord.class,
												response.getString("Obj"))
												.toObjects();
									}
									
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
							} else {
								// Reuses the success Message. As in getTemporaryCarFeeInfo,
								// missing Message text falls into the catch and becomes
								// REQUEST_FAILURE with the fixed text.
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
						message.obj = "数据请求失败";
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}
					
				});
	}

	/**
	 * 获取固定车收费信息
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场ID
	 * @param lastId 最后Id
	 */
	public void getFixedCarFeeInfo(String baseUrl, String appKey,
			String parkingId, String lastId, final Handler handler) {
		// pageSize is an int formatted through %s, which prints 12. The query has the same shape
		// as in getTempCarFeeHistory but targets API/Vehicles/GetMonthCarFeeHistory.
		final int pageSize = 12;
		final String url = String
				.format("API/Vehicles/GetMonthCarFeeHistory?parkingId=%s&lastId=%s&pageSize=%s",
						parkingId, lastId, pageSize);

		Log.e("VehicleServices3322", "获取固定费用参数参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices3322", "获取固定费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// Both tests are needed: isNull catches an absent or JSON-null
								// Obj, and the "[]" test catches an empty array; either gives a
								// null obj.
								if (!response.isNull("Obj")
										&& !response.optString("Obj").equals("[]")) {
									message.obj = new JSONDeserialize<FixedCarsFeeHistory>(
											FixedCarsFeeHistory.class,
											response.getString("Obj"))
											.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						Log.e("VehicleServices33", "1001");
						// A new Message replaces the obtained one, so a failure after what was set
						// to DATA_SUCCESS in onSuccess still goes out with only REQUEST_FAILURE.
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}

	/**
	 *获取固定车详情
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param id Id
	 */
	public void getFixedCarFeeDetails(String baseUrl, String appKey,
			String id, final Handler handler) {
		// Fetches one fixed-car fee record by an id passed in the query string; toObject turns it
		// into a single FixedCarsFeeHistoryDetails.
		final String url = String.format(
				"API/Vehicles/GetMonthCarFeeHistoryDetail?id=%s", id);

		Log.e("VehicleServices4455", "获取临停费用参数参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices4455", "获取临停费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// Only an empty array counts as no data. An absent Obj gives an
								// empty string here, so getString then throws and the catch
								// reports REQUEST_FAILURE.
								if (!response.optString("Obj").equals("[]")) {
									message.obj = new JSONDeserialize<FixedCarsFeeHistoryDetails>(
											FixedCarsFeeHistoryDetails.class,
											response.getString("Obj"))
											.toObject();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}
	
	/**
	 * 获取登录人管理的停车场
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param id
	 */
	public void getParkinglotInfo(String baseUrl, String appKey,
			String id, final Handler handler) {
		// id goes into the path of GetPermissionCommunity. toObjects produces the
		// CommunityContainParkingLot result, and an empty array or absent Obj is handled as in
		// getFixedCarFeeDetails.
		final String url = String.format("API/Vehicles/GetPermissionCommunity/%s", id);

		Log.e("VehicleServices22", "获取临停费用参数参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices22", "获取临停费用==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								if (!response.optString("Obj").equals("[]")) {
									message.obj = new JSONDeserialize<CommunityContainParkingLot>(
											CommunityContainParkingLot.class,
											response.getString("Obj"))
											.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}
	
	
	/**
	 * 快捷收费（直付车辆在库）
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场Id
	 * @param carPlateNo 车牌Id
	 * @param authCode 秘钥
	 * @param payType 支付方式
	 * @param staffId 员工Id
	 * @param staffName 员工名称
	 * @param ip
	 * @param handler Handler
	 */
	public void quickPayment(String baseUrl, String appKey,
			String parkingId, String carPlateNo, String authCode, int payType, String staffId, String staffName, String ip,  final Handler handler) {
		// Sends only the lot, plate, pay type, auth code, staff and IP to
		// API/Vehicles/DevicePayTempCarFee; no amount, token or memo is part of this request.
		RequestParams params = new RequestParams();

		params.put("ParkingId", parkingId);
		params.put("CarPlateNo", carPlateNo);
		params.put("PayType", payType);
		params.put("Auth_code", authCode);
		params.put("StaffId", staffId);
		params.put("StaffName", staffName);
		params.put("IP", ip);

		AsyncHttpClient.post(mContext, baseUrl, appKey,
				"API/Vehicles/DevicePayTempCarFee", params,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("VehicleServices55", "添加车辆==" + response.toString());
						try {
							// Only what is set; obj stays null in both outcomes, so the server's
							// Message and Obj are not passed on.
							if (response.optBoolean("Status")) {
								message.what = DATA_SUCCESS;
							} else {
								message.what = DATA_FAILURE;
							}
							handler.sendMessage(message);
						} catch (Exception e) {
							// An exception here is only printed, and no Message is sent.
							e.printStackTrace();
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
	 * 车辆类型
	 * 
	 * @param baseUrl
	 * 
	 * @param appKey
	 * 
	 * @param parkingId 停车场ID
	 * @param handler 
	 */
	public void ontainCarType(String baseUrl, String appKey, String parkingId,
			final Handler handler) {
		// parkingId goes into the query of GetParkingType; toObjects produces the CarChargeType
		// result.
		final String url = String.format("API/Vehicles/GetParkingType?parkingId=%s", parkingId);

		Log.e("shoufeileixing", "收费类型参数==" + url);
		AsyncHttpClient.get(mContext, baseUrl, appKey, url,
				new JsonHttpResponseHandler() {
					Message message = Message.obtain();

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.e("shoufeileixing", "收费类型返回数据==" + response.toString());
						try {
							if (response.getBoolean("Status")) {
								message.what = DATA_SUCCESS;
								// As in getParkinglotInfo, an empty array gives a null obj, and an
								// absent Obj ends as REQUEST_FAILURE through the catch.
								if (!response.optString("Obj").equals("[]")) {
									message.obj = new JSONDeserialize<CarChargeType>(
											CarChargeType.class,
											response.getString("Obj"))
											.toObjects();
								} else {
									message.obj = null;
								}
								handler.sendMessage(message);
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
						message = new Message();
						message.what = AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(message);
					}

				});
	}
	
}
