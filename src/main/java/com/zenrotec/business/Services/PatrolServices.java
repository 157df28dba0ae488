/*
 * Sends the patrol requests to the server and turns each JSON reply into one android.os.Message
 * for the caller's Handler. Each public method formats a relative URL or fills RequestParams, then
 * passes it with the user id and token to AsyncHttpClient.get or post. An anonymous
 * JsonHttpResponseHandler then reads the envelope fields Status, Message and Obj. Obj becomes
 * typed objects through Gson or JSONDeserialize, or is passed on as raw text. The four
 * RequestHandle fields hold the handle of the latest call of the matching kind, while the three
 * report methods discard theirs.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.business.Entities.CommunityData;
import com.zenrotec.business.Entities.PatrolInfo;
import com.zenrotec.business.Entities.PatrolPoint;
import com.zenrotec.business.Entities.PatrolsReportPieChart;
import com.zenrotec.business.Entities.PatrolsReportPieChartDetails;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Wraps the patrol endpoints. Every call is asynchronous and reports only through the given
 * Handler. Message.what is DATA_SUCCESS, DATA_FAILURE or AsyncHttpClient.REQUEST_FAILURE, and obj
 * carries the parsed payload or the server's message text. If parsing inside onSuccess throws, the
 * exception is printed and the Handler receives REQUEST_FAILURE.
 */
public class PatrolServices extends BaseServices {

	/**
	 * Handle of the latest getPatrolInfos request; each call overwrites it, so only the most
	 * recent request is reachable through it.
	 */
	public RequestHandle Handle_PatrolInfo;
	/**
	 * Handle of the latest getPatrolHistoryInfos request, overwritten on every call.
	 */
	public RequestHandle Handle_PatrolHistoryInfo;
	/**
	 * Written by both updatePatrolRecord and uploadPatrolTask, so it refers to whichever of the
	 * two ran last.
	 */
	public RequestHandle Handle_SetPatrolRecord;
	/**
	 * Handle of the latest getPatrolPoint request, overwritten on every call.
	 */
	public RequestHandle Handle_PatrolPoint;
	
	/**
	 * Stores the Context in the field inherited from BaseServices; every request method hands it
	 * to AsyncHttpClient.
	 */
	public PatrolServices(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * 获取巡更点信息
	 * @param UserID
	 * @param CommunityId
	 * @param WTId
	 * @param mHandler
	 */
	public void getPatrolPoint(final String UserID, final String Token, final String CommunityId,final String WTId,
			final Handler mHandler) {
		// The community id goes in the path and WTId as a query value, inserted as given; e.g.
		// CommunityId 12 and WTId 3 give API/Patrol/GetPatrolAddress2/12?WTId=3.
		String url = String.format("API/Patrol/GetPatrolAddress2/%s?WTId=%s", CommunityId, WTId);
        Log.i("xungengdianshuju", "参数==="+url);
        // The method returns as soon as AsyncHttpClient.get returns; the reply arrives later
        // through the callbacks of this handler.
        Handle_PatrolPoint = AsyncHttpClient.get(mContext,UserID,Token, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                Log.i("xungengdianshuju", "数据==="+response);
                try {
                    // The message text is checked before Status. A response whose Message contains
                    // this text is reported as DATA_FAILURE even when Status is true. getString
                    // throws when Message is absent; that ends in the catch below, which reports
                    // a request failure.
                    if(response.getString("Message").contains("拒绝")){
                        Message msg = new Message();
                        msg.what = BaseServices.DATA_FAILURE;
                        msg.obj = response.getString("Message");
                        mHandler.sendMessage(msg);
                    }else {
                        // getBoolean throws if Status is missing or not a boolean, which also ends
                        // in the catch and a request failure.
                        if (response.getBoolean("Status")) {
                            Message msg = new Message();
                            msg.what = BaseServices.DATA_SUCCESS;

                            // isNull is true both for a missing Obj and for JSON null; in either
                            // case the success message carries null instead of a list.
                            if (!response.isNull("Obj")) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass captures List<PatrolPoint>, so
                                // Gson builds PatrolPoint elements rather than generic maps.
                                java.lang.reflect.Type Type_Communities = new TypeToken<List<PatrolPoint>>() {
                                }.getType();
                                msg.obj = gson.fromJson(response.getString("Obj"), Type_Communities);
                            } else {
                                msg.obj = null;
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = BaseServices.DATA_FAILURE;
                            msg.obj = response.getString("Message");
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Calls this handler's own onFailure with a null errorResponse, so a parse
                    // error reaches the Handler with no obj and looks the same as a network error.
                    onFailure(statusCode, headers, ex, (JSONObject) null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Message msg = new Message();
                msg.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(msg);
            }
        });
	}
	/**
	 * 获取巡更任务列表
	 * @param UserID
	 * @param staffId
	 * @param mHandler
	 */
	public void getPatrolInfos(final String UserID, final String Token,final String staffId, final Handler mHandler) {
		// e.g. staffId 7 gives API/Patrol/GetTodayPatrol/7.
		String url = String.format("API/Patrol/GetTodayPatrol/%s", staffId);
        Log.e("xungengrenwuliebiao", "url==" + url);
		Handle_PatrolInfo = AsyncHttpClient.get(mContext,UserID,Token, url,
				new JsonHttpResponseHandler() {
                    // One Message is obtained per request and shared by onSuccess and onFailure;
                    // each path sets what on it before sending.
                    final Message msg = Message.obtain();
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("xungengrenwuliebiao", "response==" + response.optString("Obj"));
						try {
							// optBoolean with fallback true means only a Status that reads as
							// false takes this branch; a missing or non-boolean Status falls
							// through to the success path.
							if (!response.optBoolean("Status", true)) {
								msg.what = DATA_FAILURE;
								// optString returns an empty string when Message is absent, so the
								// Handler gets that instead of an exception.
								msg.obj = response.optString("Message");
								mHandler.sendMessage(msg);
								return;
							}
							msg.what = DATA_SUCCESS;

							if (!response.isNull("Obj")) {
								Gson gson = new Gson();
								java.lang.reflect.Type Type_Communities = new TypeToken<List<PatrolInfo>>() {
								}.getType();
                                // optString does not throw here, unlike getString in the other
                                // methods; Gson still throws on malformed text, which the catch
                                // turns into REQUEST_FAILURE.
                                msg.obj = gson.fromJson(response.optString("Obj"), Type_Communities);
							} else {
								msg.obj = null;
							}
							mHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(statusCode, headers, ex, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        Log.e("xungengrenwuliebiao", "PatrolServices-onFailure");
                        msg.what =  AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 更新巡更记录
	 * @param UserID
	 * @param jsonStr
	 * @param mHandler
	 */
	public void updatePatrolRecord(final String UserID,final String Token, final String jsonStr,final Handler mHandler) {
		// The whole batch travels as one form field named jsonStr, so the caller must pass the
		// records already serialized.
		RequestParams params = new RequestParams();
		params.put("jsonStr", jsonStr);
		Log.e("tvtvtv","参数=="+params.toString());
		Handle_SetPatrolRecord = AsyncHttpClient.post(mContext,UserID,Token,"API/Patrol/MultSetPatrolRecord",params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("tvtvtv","返回数据"+response.toString());
						try {
							// getBoolean throws on a missing Status, which sends the caller
							// REQUEST_FAILURE instead of DATA_FAILURE.
							if (response.getBoolean("Status")) {
								Message msg = new Message();
								msg.what = BaseServices.DATA_SUCCESS;
								
								// An Obj of exactly "[]" is passed on as that string, and any
								// other value is parsed as a list of strings, so the Handler must
								// accept either a String or a List<String> in obj. A missing Obj
								// gives an empty string from optString, fails this check and
								// reaches getString, which throws into the catch.
								if(response.optString("Obj").equals("[]")){
									msg.obj = response.optString("Obj");
								}else{
									Gson gson = new Gson();
									Type type = new TypeToken<List<String>>(){}.getType();
									msg.obj = gson.fromJson(response.getString("Obj"), type);
									Log.e("tvtvtv", "222返回数据=="+msg.obj);
								}
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								// No server text is attached here, unlike getPatrolPoint, so obj
								// stays null.
								msg.what = BaseServices.DATA_FAILURE;
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(statusCode, headers, ex, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
						Message msg = new Message();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 上传巡更记录(在线)
	 * @param UserID
	 * @param mHandler
	 */
	public void uploadPatrolTask(final String UserID, final String Token, final String StaffId, final String AppDate, final String CommunityId, final String CompanyId, final String Image, final String PWAID,
                                 final String Lng, final String Lat, final String AddressName, final int IsException, final String ExceptionContent, final String ExceptionImage, final String staffName, final String staffTel, final Handler mHandler) {
		// Each argument becomes one form field of the same name; IsException is put as an int, all
		// the others as strings.
		RequestParams params = new RequestParams();
		params.put("StaffId", StaffId);
		params.put("AppDate", AppDate);
		params.put("CommunityId", CommunityId);
		params.put("CompanyId", CompanyId);
		params.put("Image", Image);
		params.put("PWAID", PWAID);
		params.put("Lng", Lng);
		params.put("Lat", Lat);
		params.put("AddressName", AddressName);
		params.put("IsException", IsException);
		params.put("ExceptionContent", ExceptionContent);
        params.put("ExceptionImage", ExceptionImage);
		params.put("staffName", staffName);
		params.put("staffTel", staffTel);
        Log.e("zaixianshangchuan","参数=="+params.toString());
		// Uses the same field as updatePatrolRecord, replacing whatever handle it held.
		Handle_SetPatrolRecord = AsyncHttpClient.post(mContext,UserID,Token,"API/Patrol/SetPatrolRecord2",params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("zaixianshangchuan","返回数据"+response.toString());
						try {
							if (response.getBoolean("Status")) {
								// Message.obtain takes a recycled Message from the global pool,
								// and the Looper recycles it again after dispatch, so the receiver
								// must copy what it needs rather than keep the object.
								Message msg = Message.obtain();
								msg.what = BaseServices.DATA_SUCCESS;
								
								// Here "[]" maps to null and any other Obj is handed over as its
								// raw text without parsing; a missing Obj yields an empty string
								// in obj.
								if(response.optString("Obj").equals("[]")){
									msg.obj = null;
								}else{
									msg.obj = response.optString("Obj");
								}
								mHandler.sendMessage(msg);
							} else {
								Message msg = Message.obtain();
								msg.what = BaseServices.DATA_FAILURE;
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(statusCode, headers, ex, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
						Message msg = Message.obtain();
						msg.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 获取历史巡更任务
	 * @param UserID
	 * @param staffId
	 * @param lastId
	 * @param mHandler
	 */
	public void getPatrolHistoryInfos(final String UserID,final String Token,final String staffId,
                                      final String lastId, final Handler mHandler) {
		// Both values are inserted as given; e.g. staffId 7 and lastId 120 give
		// API/Patrol/GetHistoryPatrol/7?lastId=120.
		String url = String.format( "API/Patrol/GetHistoryPatrol/%s?lastId=%s", staffId, lastId);
		Log.e("historytask","url"+url);
        // Obtained before the request starts and captured by the handler, so one Message serves
        // whichever callback runs.
        final Message msg = Message.obtain();
		Handle_PatrolHistoryInfo = AsyncHttpClient.get(mContext, UserID, Token, url,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
                                          Header[] headers,
                                          JSONObject response) {
                        Log.e("historytask","服务器返回=="+response);
						try {
							if (response.getBoolean("Status")) {
								msg.what = DATA_SUCCESS;

								if (!response.isNull("Obj")) {
									Gson gson = new Gson();
									java.lang.reflect.Type type = new TypeToken<List<PatrolInfo>>() {
									}.getType();
									msg.obj = gson.fromJson(response.getString("Obj"), type);
								} else {
									msg.obj = null;
								}
								mHandler.sendMessage(msg);
							} else {
								// obj is cleared, so no server text is forwarded when the server
								// rejects a history request.
								msg.what = DATA_FAILURE;
								msg.obj = null;
								mHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							onFailure(statusCode, headers, ex, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
						// errorResponse is null when onFailure is reached from the catch above.
						Log.i("historytask", "[H]- RESP:" + errorResponse);
                        msg.what = AsyncHttpClient.REQUEST_FAILURE;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * 获取巡更报表数据
	 * @param UserId
	 * @param CommunityId
	 * @param datetime
	 * @param type
	 * @param mHandler
	 */
	public void getAppPatrolReport(final String UserId, final String Token, final String CommunityId, final String datetime,final String type, final Handler mHandler){

		String url = String.format("API/Patrol/GetAppPatrolReport/%s?datetime=%s&type=%s", CommunityId, datetime,type);
		Log.i("reporttag01", "333参数=="+url);

		// The returned handle is dropped, so no field of the class refers to this request.
		AsyncHttpClient.get(mContext,UserId,Token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
								  Header[] headers,
								  JSONObject response) {
				Log.i("reporttag01", "333服务器返回数据=="+response);
				try {
					// optBoolean without a fallback treats a missing Status as false, so such a
					// reply gives DATA_FAILURE; getPatrolInfos treats the same reply as success.
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_SUCCESS;
						// TextUtils.isEmpty catches only a missing or empty Obj, where optString
						// gives an empty string; an Obj of "[]" still goes to the parser.
						if (!TextUtils.isEmpty(response.optString("Obj"))) {
							JSONDeserialize<CommunityData> parser = new JSONDeserialize<>(
									CommunityData.class, response.optString("Obj"));
							// toObjects reads Obj as a collection of CommunityData entries, not as
							// one object.
							msg.obj =  parser.toObjects();
							Log.i("reporttag01", "解析数据==="+msg.obj);
						} else {
							msg.obj = null;
						}
						mHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_FAILURE;
						msg.obj = response.optString("Message");
						mHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onFailure(statusCode, headers, ex, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取巡更饼状图数据
	 * @param UserId
	 * @param CommunityId
	 * @param datetime
	 * @param type
	 * @param mHandler
	 */
	public void getPartolPieChart(final String UserId, final String Token, final String CommunityId, final String datetime,final String type, final Handler mHandler){

		// Same query shape as getAppPatrolReport, but a different route and result type.
		String url = String.format("API/Patrol/GetPartolPieChart2/%s?datetime=%s&type=%s", CommunityId, datetime,type);
		Log.i("reporttag03", "333参数=="+url);

		AsyncHttpClient.get(mContext,UserId,Token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
								  Header[] headers,
								  JSONObject response) {
				Log.i("reporttag03", "333服务器返回数据=="+response);
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_SUCCESS;
						if (!TextUtils.isEmpty(response.optString("Obj"))) {
							Gson gson = new Gson();
							// Obj is parsed as a single PatrolsReportPieChartDetails, not a list,
							// so a JSON array here makes Gson throw and the caller gets
							// REQUEST_FAILURE.
							java.lang.reflect.Type type = new TypeToken<PatrolsReportPieChartDetails>() {
							}.getType();
							msg.obj =  gson.fromJson(response.optString("Obj"),type);
							Log.i("reporttag03", "解析数据==="+msg.obj);
						} else {
							msg.obj = null;
						}
						mHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_FAILURE;
						msg.obj = response.optString("Message");
						mHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onFailure(statusCode, headers, ex, (JSONObject) null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 获取巡更饼状图数据
	 * @param UserId
	 * @param CommunityId
	 * @param datetime
	 * @param type
	 * @param mHandler
	 */
	public void getAppPatrolReportPie(final String UserId, final String Token, final String CommunityId, final String datetime,final String type, final Handler mHandler){

		String url = String.format("API/Patrol/GetAppPatrolReportPie/%s?datetime=%s&type=%s", CommunityId, datetime,type);
		Log.i("reporttag02", "666参数=="+url);

		AsyncHttpClient.get(mContext,UserId,Token, url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
								  Header[] headers,
								  JSONObject response) {
				Log.i("reporttag02", "666服务器返回数据=="+response);
				try {
					if (response.optBoolean("Status")) {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_SUCCESS;
						if (!TextUtils.isEmpty(response.optString("Obj"))) {
							// Parsed into PatrolsReportPieChart entries through
							// JSONDeserialize.toObjects, unlike the single Gson object of
							// getPartolPieChart.
							JSONDeserialize<PatrolsReportPieChart> parser = new JSONDeserialize<>(
									PatrolsReportPieChart.class, response.optString("Obj"));
							msg.obj =  parser.toObjects();
							Log.i("reporttag02", "666解析数据==="+msg.obj);
						} else {
							msg.obj = null;
						}
						mHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = BaseServices.DATA_FAILURE;
						msg.obj = response.optString("Message");
						mHandler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					onFailure(statusCode, headers, ex, (JSONObject) null);
				}
				}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				Message msg = new Message();
				msg.what = AsyncHttpClient.REQUEST_FAILURE;
				mHandler.sendMessage(msg);
			}
		});
	}

}
