/*
 * Fetches fee, vehicle, patrol inspection and cleaning work-order report data over HTTP GET, and
 * reports each outcome to a Handler supplied by the caller as a Message. Every request method
 * builds a relative URL from its arguments. It passes that URL, with the stored context, the
 * access header and pid, to AsyncHttpClient.get, and fills one Message inside an anonymous
 * JsonHttpResponseHandler. A reply with a true Status becomes DATA_SUCCESS, whose obj is a parsed
 * entity, a list, the raw Obj text or null. A false Status becomes DATA_FAILURE, and a transport
 * error, or in most methods a parse exception, becomes REQUEST_FAILURE. The only shared state is
 * the context set by the constructor, so each call stands alone and the calls need no particular
 * order.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.CarReport;
import com.zenrotec.business.Entities.EnviromentReportHomeStatus;
import com.zenrotec.business.Entities.EnviromentReportHomeCommunity;
import com.zenrotec.business.Entities.FeeMap;
import com.zenrotec.business.Entities.PollingReportCommunityDatas;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Entities.PollingTableData;
import com.zenrotec.business.Entities.ReportFeeCommunityDetail;
import com.zenrotec.business.Entities.ReportFeeCompany;
import com.zenrotec.business.Entities.ReportFeeDay;
import com.zenrotec.business.Entities.ReportFeeMonth;
import com.zenrotec.business.Entities.ReportFeeMonthTwo;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JSONDeserialize;
import com.zenrotec.httputils.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：报表
 */
public class Report_Services extends BaseServices {
    /**
     * Stores the context in the inherited mContext field. Every request method below passes it as
     * the first argument of AsyncHttpClient.get, so an instance is ready for any call as soon as
     * it is built.
     */
    public Report_Services(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取收费详情
     *
     * @param access 请求报文头
     * @param pid    物业公司ID - H
     * @param cid    小区ID - H
     * @param day    时间
     * @param handler
     */
    public void getTodayFeeDetails(String access, String pid, String cid, String day, final Handler handler) {
        // cid and day are put into the query exactly as given, and pid travels to
        // AsyncHttpClient.get with the access header rather than in the URL. With cid "12" the
        // query starts "CID=12&SelDay=". A null argument is formatted by %s as the text "null",
        // not left out.
        String urlString = String.format("API/Reporting/Get_StaffChargeStatistics?CID=%s&SelDay=%s", cid, day);
        // Each method logs the request URL and then the raw reply under one shared tag, so the two
        // lines of a call can be filtered together.
        Log.e("spspsp", "提交参数===" + urlString);
        // One Message per call, captured by both callbacks. what and obj are set on each path just
        // before that path's sendMessage, so the receiver switches on what to know how to read
        // obj.
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("spspsp", "服务器返回数据===" + response.toString());
                try {
                    // optBoolean returns false when Status is absent or not true, so a reply
                    // without Status takes the DATA_FAILURE branch and never reaches parsing.
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // isNull is true both for an absent key and for JSON null. Either case
                        // gives DATA_SUCCESS with a null obj, so the receiver must handle a
                        // successful message that carries no data.
                        if (!response.isNull("Obj")) {
                            // optString turns an array into its JSON text, so an empty array
                            // compares equal to "[]" and is sent as null rather than as an empty
                            // list. A non-empty array goes to toObjects and arrives as a
                            // List<ReportFeeDay>.
                            if (response.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                JSONDeserialize<ReportFeeDay> json = new JSONDeserialize<>(ReportFeeDay.class, response.optString("Obj"));
                                List<ReportFeeDay> repays = json.toObjects();
                                message.obj = repays;
                            }
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        // optString yields an empty string when Message is absent, so a
                        // DATA_FAILURE from this method carries a String, possibly empty, never
                        // null.
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any parsing error is printed and passed to onFailure. sendMessage sits
                    // inside the try, so a throw before it means the handler gets only
                    // REQUEST_FAILURE for this call. The same holds in every method below.
                    e.printStackTrace();
                    // Passing null as errorResponse makes a parse failure look to the receiver
                    // exactly like a failed request. Both arrive as REQUEST_FAILURE with no
                    // further detail.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only what is set here. obj keeps whatever the Message already held, which is
                // null for a freshly obtained Message unless onSuccess assigned it before
                // throwing.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取今日实收
     *
     * @param access 请求报文头
     * @param pid    物业公司ID - H
     * @param cid    小区ID - H
     * @param day    时间
     */
    public void getTodayFees(String access, String pid,
                             String cid, String day, final Handler handler) {
        // Same query shape as getTodayFeeDetails on a different endpoint. cid and day fill CID and
        // SelDay as given.
        String urlString = String.format("API/Reporting/Get_TodayPayFee?CID=%s&SelDay=%s", cid, day);
        Log.e("spspsp", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("spspsp", "服务器返回数据===" + response.toString());
                try {
                    // A missing or false Status again falls through to DATA_FAILURE with the
                    // server's Message text.
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // Obj is read as one object through toObject, not as a list, and there
                            // is no "[]" test. DATA_SUCCESS therefore carries one ReportFeeDay, or
                            // null when Obj is absent or JSON null.
                            JSONDeserialize<ReportFeeDay> json = new JSONDeserialize<>(ReportFeeDay.class, response.optString("Obj"));
                            ReportFeeDay repays = json.toObject();
                            message.obj = repays;
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // errorResponse is null when no JSON body came back
                Log.e("spspsp", String.valueOf(errorResponse));
                // Like the other failure paths, this one reports only REQUEST_FAILURE.
                // errorResponse is logged but not forwarded, so the receiver cannot tell a server
                // error from a parse error.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 费项实收数据
     *
     * @param access  请求报文头
     * @param pid     物业公司ID - H
     * @param staffId 员工id
     * @param time    时间
     */
    public void getMonthFee(String access, String pid,
                            String staffId, String time, final Handler handler) {
        // Keyed by staff rather than community: staffId and time fill the query, and a successful
        // reply is read as a list of ReportFeeMonth.
        String urlString = String.format("API/Reporting/GetFeeItemMonthFeeOther2?staffId=%s&dateTime=%s", staffId, time);
        // This method logs under its own tag, so its requests can be traced apart from the fee
        // calls above, which share one tag.
        Log.e("getMonthFee", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("getMonthFee", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // An empty Obj array is sent as null, so a receiver testing for null
                            // covers both an absent Obj and a month with no rows.
                            if (response.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                JSONDeserialize<ReportFeeMonth> json = new JSONDeserialize<>(ReportFeeMonth.class, response.optString("Obj"));
                                // toObjects yields the list handed on as obj. With a non-empty
                                // array, the receiver can cast obj to List<ReportFeeMonth>.
                                List<ReportFeeMonth> repays = json.toObjects();
                                message.obj = repays;
                            }
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only what is set. The receiver gets no server text for a network failure or for
                // a parse exception from onSuccess.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取单位房间费项数据
     *
     * @param access 请求报文头
     * @param pid    H 请求报文头中包含
     * @param cid    小区id
     * @param time   时间 yyyymm
     */
    public void getRoomFeeDatas(String access, String pid,
                                String cid, String time, final Handler handler) {
        // time is documented as a year and month. The community id and that month fill communityId
        // and dateTime as given.
        String urlString = String.format("API/Reporting/GetMonthFeeRoomCount?communityId=%s&dateTime=%s", cid, time);
        Log.e("GetMonthFeeRoomCount", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("GetMonthFeeRoomCount", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // As with the list endpoints, "[]" maps to null before the
                            // single-object parser is reached.
                            if (response.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                // Uses the same ReportFeeMonth type as getMonthFee but parses with
                                // toObject, so DATA_SUCCESS here carries one instance, not a list.
                                // A receiver shared with getMonthFee must tell the two apart by
                                // which call it made.
                                JSONDeserialize<ReportFeeMonth> json = new JSONDeserialize<>(ReportFeeMonth.class, response.optString("Obj"));
                                ReportFeeMonth repays = json.toObject();
                                message.obj = repays;
                            }
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request and a failed parse both end here with REQUEST_FAILURE and no
                // obj.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取应收应缴
     *
     * @param access        请求报文头
     * @param pid           物业公司ID - H
     * @param communityId   小区ID - H
     * @param month         月份
     * @param handler       handler
     */
    public void getMonthPayable(String access, String pid, String communityId, String month, final Handler handler) {
        // communityId and month fill communityId and dateTime. The reply is parsed by hand below
        // rather than through JSONDeserialize.
        String urlString = String.format("API/Reporting/GetFeeItemMonthFeeOtherByCommunityId2?communityId=%s&dateTime=%s", communityId, month);

        Log.e("npnpnp", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("npnpnp", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // The "[]" test runs before getJSONObject, so an empty array gives
                            // DATA_SUCCESS with null instead of reaching the object parse below
                            // and failing there.
                            if (response.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                // Obj must be a JSON object here. If it is an array or plain text,
                                // getJSONObject throws and REQUEST_FAILURE reaches the handler.
                                JSONObject json = response.getJSONObject("Obj");
                                // All three arrays are required. A missing key makes getJSONArray
                                // throw, so a reply lacking any one of them yields
                                // REQUEST_FAILURE, not partial data.
                                JSONArray totalPay = json.getJSONArray("totalPay"); //总应缴
                                JSONArray accountInTotal = json.getJSONArray("accountInTotal"); //总入账
                                JSONArray backFeeTotal = json.getJSONArray("backFeeTotal"); //总挂账

                                // Three lists are built in parallel, one per array. Their lengths
                                // need not match, and each keeps the server's order.
                                List<FeeMap> totalPays = new ArrayList<FeeMap>();
                                List<FeeMap> accountInTotals = new ArrayList<FeeMap>();
                                List<FeeMap> backFeeTotals = new ArrayList<FeeMap>();

                                // Each element must itself be a JSON object, or getJSONObject(i)
                                // throws and the whole call becomes REQUEST_FAILURE. A missing
                                // title becomes "", and a missing or non-numeric value becomes NaN
                                // through optDouble. For example, {"title":"A"} yields a FeeMap
                                // with title A and value NaN.
                                for (int i = 0; i < totalPay.length(); i++) {
                                    JSONObject obj = totalPay.getJSONObject(i);
                                    FeeMap fee = new FeeMap();
                                    fee.setTitle(obj.optString("title"));
                                    fee.setValue(obj.optDouble("value"));
                                    totalPays.add(fee);
                                }
                                // Same mapping as the loop above, applied to the accountInTotal
                                // array.
                                for (int i = 0; i < accountInTotal.length(); i++) {
                                    JSONObject obj = accountInTotal.getJSONObject(i);
                                    FeeMap fee = new FeeMap();
                                    fee.setTitle(obj.optString("title"));
                                    fee.setValue(obj.optDouble("value"));
                                    accountInTotals.add(fee);
                                }
                                // Same mapping again for backFeeTotal. All three loops finish
                                // before any result is built, so a bad element in any array stops
                                // the whole call.
                                for (int i = 0; i < backFeeTotal.length(); i++) {
                                    JSONObject obj = backFeeTotal.getJSONObject(i);
                                    FeeMap fee = new FeeMap();
                                    fee.setTitle(obj.optString("title"));
                                    fee.setValue(obj.optDouble("value"));
                                    backFeeTotals.add(fee);
                                }

                                // The three lists together are the result: DATA_SUCCESS carries
                                // this ReportFeeMonthTwo, or null when Obj is absent, JSON null or
                                // an empty array.
                                ReportFeeMonthTwo two = new ReportFeeMonthTwo();
                                two.setTotalPay(totalPays);
                                two.setAccountInTotal(accountInTotals);
                                two.setBackFeeTotal(backFeeTotals);

                                message.obj = two;
                            }
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Reached directly on a transport error, or from the catch when the reply's shape
                // does not match the keys read above.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 费用报表（物业公司）：各小区的收费
     *
     * @param access    请求报文头
     * @param pid       物业公司ID - H
     * @param companyId 物业公司ID
     * @param date      日期 yyyy-MM-dd
     * @param type      0日报表 1月报表 2年报表
     * @param handler   DATA_SUCCESS 的 obj 为 ReportFeeCompany（Obj 为空时为 null）
     */
    public void getFeeReportDataCompany(String access, String pid, String companyId, String date, String type, final Handler handler) {
        // type is a String here and is inserted as given, for example "1" for the monthly report
        // named in the Javadoc. companyId goes into the URL, while pid is passed separately to the
        // client.
        String urlString = String.format("API/Reporting/GetFeeReportDataCompany?companyId=%s&date=%s&type=%s", companyId, date, type);
        Log.e("feeReportCompany", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("feeReportCompany", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // There is no "[]" test, so a non-null Obj of any shape goes to toObject
                        // as one ReportFeeCompany.
                        if (!response.isNull("Obj")) {
                            JSONDeserialize<ReportFeeCompany> json = new JSONDeserialize<>(ReportFeeCompany.class, response.optString("Obj"));
                            // The parsed object is assigned straight to obj. If toObject throws,
                            // obj is never set and the catch turns the call into REQUEST_FAILURE.
                            message.obj = json.toObject();
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only what is set, so obj stays null for a request that never produced a parsed
                // reply.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 费用报表（小区）：各费项的收费
     *
     * @param access      请求报文头
     * @param pid         物业公司ID - H
     * @param communityId 小区ID
     * @param date        日期 yyyy-MM-dd
     * @param type        0日报表 1月报表 2年报表
     * @param handler     DATA_SUCCESS 的 obj 为 ReportFeeCommunityDetail（Obj 为空时为 null）
     */
    public void getFeeReportDataCommunity(String access, String pid, String communityId, String date, String type, final Handler handler) {
        // Same parameter pattern as the company report, but keyed by communityId. type is again a
        // String inserted as given.
        String urlString = String.format("API/Reporting/GetFeeReportDataCommunity?communityId=%s&date=%s&type=%s", communityId, date, type);
        Log.e("feeReportCommunity", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("feeReportCommunity", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // An absent or JSON-null Obj gives DATA_SUCCESS with null. Otherwise one
                        // ReportFeeCommunityDetail is parsed.
                        if (!response.isNull("Obj")) {
                            JSONDeserialize<ReportFeeCommunityDetail> json = new JSONDeserialize<>(ReportFeeCommunityDetail.class, response.optString("Obj"));
                            message.obj = json.toObject();
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Same REQUEST_FAILURE path as the company report, with no obj.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 车辆报表
     *
     * @param access   请求报文头
     * @param pid      物业公司ID - H
     * @param id       路径中的ID
     * @param day      日期
     * @param type     类型
     * @param handler  handler
     */
    public void getCarFee(String access, String pid, String id, String day, int type, final Handler handler) {
        // id is a path segment rather than a query value, and type is an int formatted by %s. With
        // id "7", day D and type 2, the URL is
        // API/Vehicles/GetParkingCarTotal/7?dateTimeStr=D&type=2.
        String urlString = String.format("API/Vehicles/GetParkingCarTotal/%s?dateTimeStr=%s&type=%s", id, day, type);
        Log.e("cheliangbaobiao", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("cheliangbaobiao", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // An empty array is sent as null. Otherwise toObjects gives a
                            // List<CarReport> as obj.
                            if (response.optString("Obj").equals("[]")) {
                                message.obj = null;
                            } else {
                                JSONDeserialize<CarReport> json = new JSONDeserialize<>(CarReport.class, response.optString("Obj"));
                                List<CarReport> repays = json.toObjects();
                                message.obj = repays;
                            }
                        } else {
                            message.obj = null;
                        }
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only what is set here. obj is whatever the Message held, null unless assigned
                // before a throw.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 临停费
     *
     * @param access      请求报文头
     * @param pid         物业公司ID - H
     * @param id          路径中的ID
     * @param dateTimeStr 日期
     * @param pageIndex   页数索引
     * @param handler     handler
     */
    public void getTempFee(String access, String pid, String id, String dateTimeStr, int pageIndex, final Handler handler) {
        // id goes in the path, and dateTimeStr and the int pageIndex go in the query. pageIndex 0
        // formats as "pageIndex=0"; which index is the first page is left to the endpoint.
        String urlString = String.format("API/Vehicles/GetTempFee/%s?dayStr=%s&pageIndex=%s", id, dateTimeStr, pageIndex);
        Log.e("cheliangbaobiao111", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("cheliangbaobiao111", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // optString gives "" when Obj is absent, and the JSONObject constructor
                        // then throws on that empty text.
                        String data = response.optString("Obj");
                        // Obj is expected to be an object holding a "data" array. If Obj is absent
                        // or is not an object, this constructor throws, the catch prints it,
                        // and the handler receives REQUEST_FAILURE.
                        JSONObject jsonObj = new JSONObject(data);
                        // Only the inner data value decides emptiness. {"data":[]} gives null,
                        // while anything else, including an Obj with no data key (optString then
                        // returns ""), passes the Obj text on.
                        String obj = jsonObj.optString("data");
                        if (obj.equals("[]")) {
                            message.obj = null;
                        } else {
                            // obj is the whole Obj as JSON text, not a parsed entity, so any
                            // paging fields beside data reach the receiver intact and parsing is
                            // left to it.
                            message.obj = response.optString("Obj");
                        }
                        Log.e("cheliangbaobiao111", "message.obj===" + message.obj);
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Reached directly on a transport error, or from the catch when Obj is not a JSON
                // object.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 车辆进出纪律
     *
     * @param access    请求报文头
     * @param pid       物业公司ID - H
     * @param id        路径中的ID
     * @param day       日期
     * @param pageIndex 页数索引
     * @param handler   handler
     */
    public void getParkingInOut(String access, String pid, String id, String day, int pageIndex, final Handler handler) {
        // id in the path, with dayStr and pageIndex in the query, the same layout as getTempFee on
        // a different endpoint.
        String urlString = String.format("API/Vehicles/GetParkingInOut/%s?dayStr=%s&pageIndex=%s", id, day, pageIndex);
        Log.e("jinchujilu", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("jinchujilu", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        String data = response.optString("Obj");
                        // Same shape as the temp-fee reply. Obj must be an object, otherwise this
                        // throws and REQUEST_FAILURE is sent.
                        JSONObject json = new JSONObject(data);
                        // An empty inner data array gives a null obj. Any other value, or a
                        // missing data key, sends the Obj text as a String.
                        String obj = json.optString("data");
                        if (obj.equals("[]")) {
                            message.obj = null;
                        } else {
                            // As in getTempFee, the receiver gets raw JSON text and does its own
                            // parsing.
                            message.obj = response.optString("Obj");
                        }
                        Log.e("jinchujilu", "message.obj===" + message.obj);
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only what is set. A non-object Obj ends here through the catch in onSuccess.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 车辆进出明细
     *
     * @param access   请求报文头
     * @param pid      物业公司ID - H
     * @param id       路径中的ID
     * @param day      日期 yyyyMm
     * @param handler  handler
     */
    public void getParkingInOutList(String access, String pid, String id, String day, final Handler handler) {
        // monthStr takes the month given in day, documented as year then month. id is a path
        // segment.
        String urlString = String.format("API/Vehicles/GetParkingInOutList/%s?monthStr=%s", id, day);
        Log.e("yuebaobiaoxiangqing", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("yuebaobiaoxiangqing", "服务器返回数据===" + response.toString());
                try {
                    // There is no null or empty test on this path. Whatever Obj holds is passed on
                    // as text, and an absent Obj becomes "".
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // obj is always a String on DATA_SUCCESS here, so the receiver must parse
                        // and check emptiness itself.
                        message.obj = response.optString("Obj");
                        handler.sendMessage(message);
                    } else {
                        message.what = DATA_FAILURE;
                        message.obj = response.optString("Message");
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // This catch only prints, and onFailure is not called, so a throw inside the
                    // try sends nothing to the handler for this call.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This is the only route to REQUEST_FAILURE in this method, reached when the
                // request itself fails.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 获取 物业公司巡检工单每日工单报表
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param propertyCid propertyCid
     * @param types       要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param mHandler    mHandler
     */
    public void obtainDayReport(String access, String pid, String propertyCid, int types,
                                String times, final Handler mHandler) {
        // The path has no API/ prefix, unlike the fee and vehicle endpoints. types is an int, so
        // types 0 with times in yyyyMMdd asks for the daily chart and 2 with yyyyMM for the
        // monthly one, per the Javadoc.
        String urlString = String
                .format("Inspection_Statistics/APP_GetReportChartBy_PropertyCompanyID?PCID=%s&types=%s&Times=%s",
                        propertyCid, types, times);
        Log.e("wuyegongsiqingkuang", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("wuyegongsiqingkuang", "服务器返回数据===" + response.toString());
                        try {
                            // A false Status or a null Obj is sent as DATA_FAILURE with a null obj
                            // and no server text.
                            if (response.optBoolean("Status", true) && !response.isNull("Obj")) {
                                // Also reached when Status is absent, because the default here is
                                // true, unlike the plain optBoolean("Status") used in most other
                                // methods.
                                message.what = DATA_SUCCESS;
                                // getString is safe here because Obj is known to be non-null.
                                // There is no "[]" test, so an empty array goes to toObjects and
                                // the receiver gets whatever that returns, not null.
                                JSONDeserialize<PollingReportPieChartDetails> mJSONDeserialize = new JSONDeserialize<PollingReportPieChartDetails>(
                                        PollingReportPieChartDetails.class,
                                        response.getString("Obj"));
                                List<PollingReportPieChartDetails> mReportPieChartDetails = mJSONDeserialize
                                        .toObjects();
                                message.obj = mReportPieChartDetails;
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = null;
                            }
                            // One send covers both branches, so what is always DATA_SUCCESS or
                            // DATA_FAILURE unless parsing throws first.
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Only what is set. A parse exception and a network error look the same to
                        // the receiver.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 获取小区工单统计报表
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param propertyCid propertyCid
     * @param types       要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param mHandler    mHandler
     */
    public void obtainCommunityReports(String access, String pid, String propertyCid,
                                       int types, String times, final Handler mHandler) {
        // Same PCID, types and Times query as obtainDayReport, sent to the community-situation
        // endpoint instead.
        String urlString = String
                .format("Inspection_Statistics/APP_GetReportCommunitySituation?PCID=%s&types=%s&Times=%s",
                        propertyCid, types, times);
        Log.e("xiaoquqingkuang", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        Log.e("xiaoquqingkuang", "服务器返回数据===" + response.toString());
                        try {
                            // As in obtainDayReport, a false Status or a null Obj marks failure.
                            if (response.optBoolean("Status", true) && !response.isNull("Obj")) {
                                message.what = DATA_SUCCESS;
                                // Obj is parsed as a list of PollingReportCommunityDatas. As in
                                // obtainDayReport, an empty array is not mapped to null.
                                JSONDeserialize<PollingReportCommunityDatas> mJSONDeserialize = new JSONDeserialize<PollingReportCommunityDatas>(
                                        PollingReportCommunityDatas.class,
                                        response.getString("Obj"));
                                List<PollingReportCommunityDatas> mReportCommunityDatas = mJSONDeserialize
                                        .toObjects();
                                message.obj = mReportCommunityDatas;
                            } else {
                                message.what = DATA_FAILURE;
                                message.obj = null;
                            }
                            // Shared by both branches. DATA_FAILURE here carries a null obj and no
                            // server text.
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(statusCode, headers, e, (JSONObject) null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Only what is set, so obj is null unless onSuccess assigned it before a
                        // throw.
                        message.what = AsyncHttpClient.REQUEST_FAILURE;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * 巡更统计图表详情 小区
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param cid         cid 小区ID
     * @param types       要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param mHandler    mHandler
     */
    public void communityReportDetails(String access, String pid,
                                       String cid, int types, String times, final Handler mHandler) {
        // Same chart request as obtainDayReport but keyed by community: CID replaces PCID, and the
        // reply type is again PollingReportPieChartDetails.
        String urlString = String
                .format("Inspection_Statistics/APP_GetReportChartBy_CommunityID?CID=%s&types=%s&Times=%s",
                        cid, types, times);
        Log.e("xiaoquxiangqing111", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("xiaoquxiangqing111", "服务器返回数据===" + response.toString());
                try {
                    // Unlike obtainDayReport, a missing Status counts as false here, so that reply
                    // becomes DATA_FAILURE even if Obj is present.
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // Obj is not checked here. If the key is absent, getString throws and the
                        // handler gets REQUEST_FAILURE.
                        JSONDeserialize<PollingReportPieChartDetails> mJSONDeserialize = new JSONDeserialize<PollingReportPieChartDetails>(
                                PollingReportPieChartDetails.class,
                                response.getString("Obj"));
                        // A JSON-null Obj is not filtered out first. Its text goes to toObjects,
                        // and any exception from that becomes REQUEST_FAILURE through the catch.
                        List<PollingReportPieChartDetails> mReportPieChartDetails = mJSONDeserialize
                                .toObjects();
                        message.obj = mReportPieChartDetails;
                    } else {
                        // DATA_FAILURE carries null, not the server's Message, so the receiver
                        // cannot show the server's reason.
                        message.what = DATA_FAILURE;
                        message.obj = null;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set here. Both failure sources reach the receiver as
                // REQUEST_FAILURE with no detail.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 巡更统计图表详情 人员表格数据
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param cid         cid 小区ID
     * @param types       要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param mHandler    mHandler
     */
    public void tableDetails(String access, String pid, String cid,
                             int types, String times, final Handler mHandler) {
        // Same CID, types and Times query as communityReportDetails, sent to the staff-situation
        // endpoint. The reply is per-person table rows.
        String urlString = String
                .format("Inspection_Statistics/APP_GetReportStaffSituation?CID=%s&types=%s&Times=%s",
                        cid, types, times);
        Log.e("xiaoquxiangqing222", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("xiaoquxiangqing222", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        // An absent or JSON-null Obj gives DATA_SUCCESS with null. Otherwise the
                        // rows arrive as a List<PollingTableData>.
                        if (!response.isNull("Obj")) {
                            JSONDeserialize<PollingTableData> mJSONDeserialize = new JSONDeserialize<PollingTableData>(
                                    PollingTableData.class,
                                    response.getString("Obj"));
                            List<PollingTableData> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // Only what is changed here, so obj keeps the null of the freshly obtained
                        // Message and no server text is passed on.
                        message.what = DATA_FAILURE;
                    }
                    // One send after either branch, so each outcome that does not throw produces
                    // exactly one message.
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set. A throw while parsing rows also ends here through the catch.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----工单状态
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid        员工ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus1(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // ccid fills staffId, documented as a staff id. Note the argument order: times comes
        // before type in both this signature and the query.
        String urlString = String
                .format("API/Clean/GetAppReportTaskStatus?staffId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao1", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao1", "服务器返回数据===" + response.toString());
                try {
                    // A missing or false Status gives DATA_FAILURE. Here obj is left null rather
                    // than set to the server's Message.
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // EnviromentReportHomeStatus is also the element type for
                            // obtainEnviroTaskStatus3 and 4. obtainEnviroTaskStatus2 uses
                            // EnviromentReportHomeCommunity, and 5 and 6 use PollingTableData. Keep each
                            // type matched to its endpoint's reply.
                            JSONDeserialize<EnviromentReportHomeStatus> mJSONDeserialize = new JSONDeserialize<EnviromentReportHomeStatus>(
                                    EnviromentReportHomeStatus.class,
                                    response.getString("Obj"));
                            // With a non-null Obj, the receiver gets a
                            // List<EnviromentReportHomeStatus>. There is no "[]" test, so an empty
                            // array is not turned into null.
                            List<EnviromentReportHomeStatus> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // No obj is set, so this DATA_FAILURE reaches the receiver with the null
                        // obj of a fresh Message.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set, the same REQUEST_FAILURE path as the other environment report
                // methods.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----任务数量
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid        员工ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus2(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // Same staffId, datetime and type query as obtainEnviroTaskStatus1, sent to the task-count
        // endpoint.
        String urlString = String
                .format("API/Clean/GetAppReportTaskCount?staffId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao2", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao2", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // This is the only environment report read as EnviromentReportHomeCommunity.
                            JSONDeserialize<EnviromentReportHomeCommunity> mJSONDeserialize = new JSONDeserialize<EnviromentReportHomeCommunity>(
                                    EnviromentReportHomeCommunity.class,
                                    response.getString("Obj"));
                            // Parsed as a list whenever Obj is non-null, so a receiver shared with
                            // the other environment calls must cast by the call it made.
                            List<EnviromentReportHomeCommunity> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // As in obtainEnviroTaskStatus1, DATA_FAILURE here leaves obj null.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set. Network errors and parse exceptions both arrive as
                // REQUEST_FAILURE.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----抽检任务
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid         小区ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus3(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // Same parameters as methods 1 and 2, but ccid is sent as communityId here, so the caller
        // must pass a community id, as the Javadoc says, not a staff id.
        String urlString = String
                .format("API/Clean/GetCheckeTaskCount?communityId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao3", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao3", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // Obj is read as a list of EnviromentReportHomeStatus, the same
                            // element type as obtainEnviroTaskStatus1, whenever it is not null.
                            JSONDeserialize<EnviromentReportHomeStatus> mJSONDeserialize = new JSONDeserialize<EnviromentReportHomeStatus>(
                                    EnviromentReportHomeStatus.class,
                                    response.getString("Obj"));
                            List<EnviromentReportHomeStatus> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // DATA_FAILURE with obj left null, as in the other environment methods.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set, so a failed spot-check request carries no obj or server text.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----异常任务（异常退单、异常转单）
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid         小区ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus4(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // communityId, datetime and type again, sent to the task-exception endpoint. ccid must be
        // a community id here.
        String urlString = String
                .format("API/Clean/GetTaskExceptionStatus?communityId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao4", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao4", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // The reply uses the same EnviromentReportHomeStatus element type as
                            // obtainEnviroTaskStatus1 and 3, so one list adapter can serve all
                            // three.
                            JSONDeserialize<EnviromentReportHomeStatus> mJSONDeserialize = new JSONDeserialize<EnviromentReportHomeStatus>(
                                    EnviromentReportHomeStatus.class,
                                    response.getString("Obj"));
                            List<EnviromentReportHomeStatus> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // Only what changes, so the receiver sees DATA_FAILURE with a null obj.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // REQUEST_FAILURE with no obj, as for the other calls in this class.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----清洁人员信息
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid         小区ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus5(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // communityId, datetime and type go to the cleaning-staff endpoint. The rows are read with
        // the same table type as tableDetails.
        String urlString = String
                .format("API/Clean/GetCleanStaffInfo?communityId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao5", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao5", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // A non-null Obj becomes a List<PollingTableData>. An absent or
                            // JSON-null Obj gives DATA_SUCCESS with null.
                            JSONDeserialize<PollingTableData> mJSONDeserialize = new JSONDeserialize<PollingTableData>(
                                    PollingTableData.class,
                                    response.getString("Obj"));
                            List<PollingTableData> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // DATA_FAILURE carries no server text, the same as the other environment
                        // methods.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set. A parse exception from the list conversion also ends up here.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 获取环境管理工单清洁部门统计报表-----抽检人员信息
     *
     * @param access      请求路径
     * @param pid         物业公司ID
     * @param ccid         小区ID
     * @param times       若types是日报表，times传yyyyMMdd,否则传yyyyMM
     * @param type        要获取的统计报表，0代表日报表1代表周报表2代表月月报表
     * @param mHandler    mHandler
     */
    public void obtainEnviroTaskStatus6(String access, String pid, String ccid,
                                        String times, int type, final Handler mHandler) {

        // Same query shape as obtainEnviroTaskStatus5, sent to the checker-info endpoint, with
        // ccid as communityId.
        String urlString = String
                .format("API/Clean/GetCleanCheckerInfo?communityId=%s&datetime=%s&type=%s",
                        ccid, times, type);

        Log.e("huanjingbaobiao6", "提交参数===" + urlString);
        final Message message = Message.obtain();
        AsyncHttpClient.get(mContext, access, pid, urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("huanjingbaobiao6", "服务器返回数据===" + response.toString());
                try {
                    if (response.optBoolean("Status")) {
                        message.what = DATA_SUCCESS;
                        if (!response.isNull("Obj")) {
                            // Rows are read with PollingTableData like method 5, so the receiver
                            // can use one table type for staff and checker lists.
                            JSONDeserialize<PollingTableData> mJSONDeserialize = new JSONDeserialize<PollingTableData>(
                                    PollingTableData.class,
                                    response.getString("Obj"));
                            List<PollingTableData> mTableData = mJSONDeserialize
                                    .toObjects();
                            message.obj = mTableData;
                        } else {
                            message.obj = null;
                        }
                    } else {
                        // Only what is changed here, so obj stays null and the receiver gets no
                        // reason text.
                        message.what = DATA_FAILURE;
                    }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Only what is set, ending the call with REQUEST_FAILURE and no obj.
                message.what = AsyncHttpClient.REQUEST_FAILURE;
                mHandler.sendMessage(message);
            }
        });
    }

}
