/*
 * Customer-service calls for three kinds of service (repairs, complaints, internal reports) that
 * share one workflow, each under its own controller path (WFRepairs, WFComplaint, WFInternalNews).
 * Every public method ends in one of the two private helpers at the bottom. get formats a relative
 * path and passes an ObjReader from BaseServices. post sends form fields and always passes a null
 * reader, so no action returns an obj. The fields of the actions come from idParams, closeParams
 * and sendParams, so the same workflow step sends the same fields for every kind, and all replies
 * go through BaseServices.replyHandler under the log tag "Customer_Services".
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenrotec.business.Entities.Communication_Resident;
import com.zenrotec.business.Entities.ComplaintListViewData;
import com.zenrotec.business.Entities.ComplaintReportCommunityData;
import com.zenrotec.business.Entities.Contacts;
import com.zenrotec.business.Entities.CustomerServices;
import com.zenrotec.business.Entities.Internal_News;
import com.zenrotec.business.Entities.PollingReportPieChartDetails;
import com.zenrotec.business.Entities.ServicePointStatus;
import com.zenrotec.business.Entities.SmallRedDot;
import com.zenrotec.httputils.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Customer service (客服): residents' repairs (报修), complaints (投诉) and internal reports (内部报事)
 * with their workflow (dispatch, close, mark invalid, timelines, counts per node), the chats with
 * residents, the red-dot reminders and the repair and complaint reports.
 * Replies reach the Handler as DATA_SUCCESS with the parsed Obj (null when Obj is null), or with no
 * obj for plain actions; DATA_FAILURE with the server's Message; AsyncHttpClient.REQUEST_FAILURE
 * with no obj.
 */
public class Customer_Services extends BaseServices {

    /**
     * The context goes into the inherited mContext, which get and post pass to every request; the
     * static hosts in BaseServices are not touched here and must already be set.
     */
    public Customer_Services(Context context) {
        mContext = context;
    }

    /** The SignalR host the chat screens connect to. */
    public String getCommunicationUrl() {
        // Reads the static field from BaseServices, so it returns whatever was last assigned
        // anywhere in the app, and null until then.
        return mCommunicationUrl;
    }

    // ---------------------------------------------------------------- chats with residents

    /** The chat of one complaint, after lastId ("" for all). obj: List&lt;Entities.Communication&gt;. */
    public void getCommunicationByCID(String tel, String token, String complaintId, String lastId, Handler handler) {
        get(tel, token, String.format("API/Communication/GetCommunicationByCID/%s?lastId=%s", complaintId, lastId),
                handler, asList(com.zenrotec.business.Entities.Communication.class));
    }

    /** The chat of one repair, after lastId ("" for all). obj: List&lt;Entities.Communication&gt;. */
    public void getCommunicationByRid(String tel, String token, String repairId, String lastId, Handler handler) {
        get(tel, token, String.format("API/Communication/GetCommunicationByRID/%s?lastId=%s", repairId, lastId),
                handler, asList(com.zenrotec.business.Entities.Communication.class));
    }

    /** The message history between a resident and the property. obj: List&lt;Communication_Resident&gt;. */
    public void obtainHistoryMsg(String tel, String token, String residentId, String communityId, String propertyId,
                                 Handler handler) {
        get(tel, token, String.format("API/Communication/GetHistoryMsg?residentId=%s&communityId=%s&propertyId=%s",
                residentId, communityId, propertyId), handler, asList(Communication_Resident.class));
    }

    /** The residents' conversations with the property: last message, unread count. obj: List&lt;Stewards&gt;. */
    public void getStewards(String tel, String token, String propertyId, Handler handler) {
        get(tel, token, String.format("API/Communication/GetConversations/%s", propertyId), handler,
                asList(com.zenrotec.business.Entities.Stewards.class));
    }

    // ---------------------------------------------------------------- service lists of a staff member

    /** Complaints of a staff member, after lastId ("" for the first page). obj: List&lt;CustomerServices&gt;. */
    public void getComplainList(String tel, String token, String staffId, String lastId, Handler handler) {
        get(tel, token, String.format("API/CustomerService/GetComplainList/%s?lastId=%s", staffId, lastId),
                handler, asList(CustomerServices.class));
    }

    /** Repairs of a staff member, after lastId ("" for the first page). obj: List&lt;CustomerServices&gt;. */
    public void getRepairsList(String tel, String token, String staffId, String lastId, Handler handler) {
        get(tel, token, String.format("API/CustomerService/GetRepairsList/%s?lastId=%s", staffId, lastId),
                handler, asList(CustomerServices.class));
    }

    /** Internal reports of a staff member, after lastId ("" for the first page). obj: List&lt;CustomerServices&gt;. */
    public void getInternalNews(String tel, String token, String staffId, String lastId, Handler handler) {
        get(tel, token, String.format("API/CustomerService/GetInternalNews/%s?lastId=%s", staffId, lastId),
                handler, asList(CustomerServices.class));
    }

    /** The staff of a property company who can be assigned. obj: List&lt;Contacts&gt;. */
    public void getContarcts(String tel, String token, String pid, Handler handler) {
        get(tel, token, String.format("API/CustomerService/GetContacts/%s", pid), handler, asList(Contacts.class));
    }

    /**
     * Assigns a service (id) to a staff member. type "0" complaint, "1" repair, "2" internal report.
     * No obj on success.
     */
    public void addSendEmployee(String tel, String token, String id, String staffId, String staffName,
                                String staffTel, String content, String type, String pid, Handler handler) {
        // Built by hand instead of with sendParams: there is no OperatorId and no fee, but there
        // are Content, Type and Pid.
        RequestParams params = new RequestParams();
        // The service id goes in Id whatever its kind; Type alone tells the server which kind it
        // is, and it is sent exactly as given, so only "0", "1" and "2" have a described meaning.
        params.put("Id", id);
        params.put("StaffId", staffId);
        params.put("StaffName", staffName);
        params.put("StaffTel", staffTel);
        params.put("Content", content);
        params.put("Type", type);
        params.put("Pid", pid);
        // Goes through post, so the Handler gets DATA_SUCCESS with a null obj, or the server's
        // Message on DATA_FAILURE.
        post(tel, token, "API/CustomerService/AddSendEmployee", params, handler);
    }

    // ---------------------------------------------------------------- workflow lists by node status
    // status: "1" pending, "2" handling, "3" ended, "4" completed, "5" invalid; lastId the ID of the
    // last row loaded ("" for the first page).

    /** obj: List&lt;CustomerServices&gt;. */
    public void getWFRepairs(String tel, String token, String staffId, String status, String lastId, Handler handler) {
        get(tel, token, String.format("API/WFRepairs/GetList/%s?status=%s&lastId=%s", staffId, status, lastId),
                handler, asList(CustomerServices.class));
    }

    /** obj: List&lt;CustomerServices&gt;. */
    public void getWFComplaint(String tel, String token, String staffId, String status, String lastId, Handler handler) {
        get(tel, token, String.format("API/WFComplaint/GetList/%s?status=%s&lastId=%s", staffId, status, lastId),
                handler, asList(CustomerServices.class));
    }

    /** obj: List&lt;CustomerServices&gt;. */
    public void getWFInternalNews(String tel, String token, String staffId, String status, String lastId,
                                  Handler handler) {
        get(tel, token, String.format("API/WFInternalNews/GetList/%s?status=%s&lastId=%s", staffId, status, lastId),
                handler, asList(CustomerServices.class));
    }

    // ---------------------------------------------------------------- details

    /** obj: CustomerServices. */
    public void getWFRepairsDetail(String tel, String token, String id, Handler handler) {
        get(tel, token, String.format("API/WFRepairs/GetDetail/%s", id), handler, asObject(CustomerServices.class));
    }

    /** obj: CustomerServices. */
    public void getWFComplaintDetail(String tel, String token, String id, Handler handler) {
        get(tel, token, String.format("API/WFComplaint/GetDetail/%s", id), handler, asObject(CustomerServices.class));
    }

    /** obj: CustomerServices. */
    public void getWFInternalNewstDetai(String tel, String token, String id, Handler handler) {
        get(tel, token, String.format("API/WFInternalNews/GetDetail/%s", id), handler, asObject(CustomerServices.class));
    }

    /** The internal report of a work order or notice. obj: Internal_News. */
    public void getInternalNewsDetails(String tel, String token, String id, Handler handler) {
        get(tel, token, String.format("API/WFInternalNews/GetInternalNewsDetails/%s", id), handler,
                asObject(Internal_News.class));
    }

    // ---------------------------------------------------------------- timelines
    // isDesc true lists the latest step first. obj: List&lt;CustomerServices&gt;.

    public void getOperateList(String tel, String token, String id, boolean isDesc, Handler handler) {
        get(tel, token, String.format("API/WFRepairs/GetOperateList/%s?isDesc=%s", id, isDesc), handler,
                asList(CustomerServices.class));
    }

    /**
     * The same request as getOperateList, but on the complaint controller; %s writes isDesc as
     * "true" or "false" in the query.
     */
    public void getWFComplaintList(String tel, String token, String id, boolean isDesc, Handler handler) {
        get(tel, token, String.format("API/WFComplaint/GetOperateList/%s?isDesc=%s", id, isDesc), handler,
                asList(CustomerServices.class));
    }

    /**
     * The internal-report timeline, which differs from the other two only in the controller path.
     */
    public void getWFInternalNewsList(String tel, String token, String id, boolean isDesc, Handler handler) {
        get(tel, token, String.format("API/WFInternalNews/GetOperateList/%s?isDesc=%s", id, isDesc), handler,
                asList(CustomerServices.class));
    }

    // ---------------------------------------------------------------- counts per node
    // obj: ServicePointStatus (DCL pending, CLZ handling, CLJS ended, YWC completed, WX invalid).

    public void getRepairsNodeAllCnt(String tel, String token, String staffId, Handler handler) {
        get(tel, token, String.format("API/WFRepairs/GetNodeAllCnt/%s", staffId), handler,
                asObject(ServicePointStatus.class));
    }

    /**
     * Complaint counts are read into the same ServicePointStatus as repair counts, so one screen
     * can show either kind.
     */
    public void getComplaintNodeAllCnt(String tel, String token, String staffId, Handler handler) {
        get(tel, token, String.format("API/WFComplaint/GetNodeAllCnt/%s", staffId), handler,
                asObject(ServicePointStatus.class));
    }

    /**
     * Internal-report counts, with the same shape and reader as the two above.
     */
    public void getInternalNewsNodeAllCnt(String tel, String token, String staffId, Handler handler) {
        get(tel, token, String.format("API/WFInternalNews/GetNodeAllCnt/%s", staffId), handler,
                asObject(ServicePointStatus.class));
    }

    /** Inspection counts: DCL pending, CLZ handling, CLJS handled, WX invalid. */
    public void getInspectHouseNodeAllCnt(String tel, String token, String staffId, Handler handler) {
        get(tel, token, String.format("API/InspectHouse/GetNodeAllCnt/%s", staffId), handler,
                asObject(ServicePointStatus.class));
    }

    // ---------------------------------------------------------------- red dots

    /** The reminder types with something new. obj: List&lt;SmallRedDot&gt;. */
    public void getSmallRedWarn(String tel, String token, String staffId, String pid, Handler handler) {
        get(tel, token, String.format("API/Common/GetSmallRedWarn/%s?pid=%s", staffId, pid), handler,
                asList(SmallRedDot.class));
    }

    /** Clears the reminder of one type. No obj on success. */
    public void DelSmallRedWarn(String tel, String token, String staffId, String pid, String type, Handler handler) {
        // Same parameter types as BaseServices.DelSmallRedWarn, so this overrides it. On a
        // Customer_Services instance the reminder is cleared by a POST of the form fields StaffId,
        // Pid and Type, not by the base class's GET with StaffID, PID and Type in the query.
        RequestParams params = new RequestParams();
        params.put("StaffId", staffId);
        params.put("Pid", pid);
        params.put("Type", type);
        post(tel, token, "API/Common/DelSmallRedWarn", params, handler);
    }

    // ---------------------------------------------------------------- workflow actions, no obj on success

    /** Marks a pending repair invalid. */
    public void wXRepairs(String tel, String token, String id, String staffId, Handler handler) {
        // idParams sends only Id and StaffId; marking a service invalid takes no reason, unlike
        // Close.
        post(tel, token, "API/WFRepairs/SetInvalid", idParams(id, staffId), handler);
    }

    /**
     * The complaint and internal-report versions send the same two fields and differ only in the
     * controller path, so a change to the fields belongs in idParams.
     */
    public void wFComplaint(String tel, String token, String id, String staffId, Handler handler) {
        post(tel, token, "API/WFComplaint/SetInvalid", idParams(id, staffId), handler);
    }

    public void wFInternalNews(String tel, String token, String id, String staffId, Handler handler) {
        post(tel, token, "API/WFInternalNews/SetInvalid", idParams(id, staffId), handler);
    }

    /** Closes a pending service with a reason. */
    public void closeRepairs(String tel, String token, String id, String staffId, String content, Handler handler) {
        // closeParams adds the reason as Content on top of Id and StaffId.
        post(tel, token, "API/WFRepairs/Close", closeParams(id, staffId, content), handler);
    }

    public void closeComplaint(String tel, String token, String id, String staffId, String content, Handler handler) {
        // The complaint close sends the same closeParams fields to the complaint controller.
        post(tel, token, "API/WFComplaint/Close", closeParams(id, staffId, content), handler);
    }

    public void closeInternalNews(String tel, String token, String id, String staffId, String content,
                                  Handler handler) {
        post(tel, token, "API/WFInternalNews/Close", closeParams(id, staffId, content), handler);
    }

    /** Closes a handled service after the return visit (回访关闭). */
    public void hFcloseRepairs(String tel, String token, String id, String staffId, String content, Handler handler) {
        // HFClose sends exactly the fields of Close; only the endpoint tells the server that this
        // is the close after the return visit, so calling the wrong one of the pair is not caught
        // here.
        post(tel, token, "API/WFRepairs/HFClose", closeParams(id, staffId, content), handler);
    }

    public void hFcloseComplaint(String tel, String token, String id, String staffId, String content,
                                 Handler handler) {
        post(tel, token, "API/WFComplaint/HFClose", closeParams(id, staffId, content), handler);
    }

    public void hFcloseInternalNews(String tel, String token, String id, String staffId, String content,
                                    Handler handler) {
        post(tel, token, "API/WFInternalNews/HFClose", closeParams(id, staffId, content), handler);
    }

    /**
     * Dispatches a pending service (id) to a staff member: operatorId is who dispatches,
     * name/staffTel/staffId the assignee, the three amounts the material, labour and other fees.
     */
    public void addSendNew(String tel, String token, String id, String operatorId, String name, String staffTel,
                           String materialFee, String labourFee, String otherFee, String staffId, Handler handler) {
        // sendParams maps name to StaffName and the last argument staffId to StaffId. The fees go
        // out as the caller's strings without parsing, so an empty or non-numeric amount reaches
        // the server unchanged.
        post(tel, token, "API/WFRepairs/Send",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    /**
     * Complaints send the same fee fields as repairs because both use sendParams.
     */
    public void addSendComplaint(String tel, String token, String id, String operatorId, String name, String staffTel,
                                 String materialFee, String labourFee, String otherFee, String staffId,
                                 Handler handler) {
        // Only the controller path separates this from the repair dispatch, so the two cannot send
        // different field sets.
        post(tel, token, "API/WFComplaint/Send",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    /**
     * Internal reports also take the fee fields through the shared sendParams.
     */
    public void addSendInternalNews(String tel, String token, String id, String operatorId, String name,
                                    String staffTel, String materialFee, String labourFee, String otherFee,
                                    String staffId, Handler handler) {
        post(tel, token, "API/WFInternalNews/Send",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    /** Dispatches a service again (重新派单), as addSendNew. */
    public void addSendAgainRepairs(String tel, String token, String id, String operatorId, String name,
                                    String staffTel, String materialFee, String labourFee, String otherFee,
                                    String staffId, Handler handler) {
        // SendAgain takes exactly the fields of Send; the endpoint alone marks the dispatch as a
        // repeat.
        post(tel, token, "API/WFRepairs/SendAgain",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    /**
     * The complaint re-dispatch sends the full sendParams set, fees included.
     */
    public void addSendAgainComplaint(String tel, String token, String id, String operatorId, String name,
                                      String staffTel, String materialFee, String labourFee, String otherFee,
                                      String staffId, Handler handler) {
        post(tel, token, "API/WFComplaint/SendAgain",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    /**
     * The internal-report re-dispatch, again differing only in the controller path.
     */
    public void addSendInternalNewsAgain(String tel, String token, String id, String operatorId, String name,
                                         String staffTel, String materialFee, String labourFee, String otherFee,
                                         String staffId, Handler handler) {
        post(tel, token, "API/WFInternalNews/SendAgain",
                sendParams(id, operatorId, name, staffTel, materialFee, labourFee, otherFee, staffId), handler);
    }

    // ---------------------------------------------------------------- repair and complaint reports
    // time is a day "yyyy-MM-dd" with type "1", or a month "yyyy-MM" with type "2".

    /** Repairs per community of a property company. obj: List&lt;ComplaintReportCommunityData&gt;. */
    public void getCommunityRepairListByPID(String tel, String token, String pid, String time, String type,
                                            Handler handler) {
        get(tel, token, String.format("API/Reporting/GetCommunityRepairListByPID/%s?time=%s&type=%s", pid, time, type),
                handler, asList(ComplaintReportCommunityData.class));
    }

    /** Repairs of a property company by kind. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getRepairPieChartByPID(String tel, String token, String pid, String time, String type,
                                       Handler handler) {
        get(tel, token, String.format("API/Reporting/GetRepairPieChartByPID/%s?time=%s&type=%s", pid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    /** Repairs of one community. obj: List&lt;ComplaintListViewData&gt;. */
    public void getRepairListByCID(String tel, String token, String cid, String time, String type, String lastId,
                                   String pageSize, Handler handler) {
        get(tel, token, String.format("API/Reporting/GetRepairListByCID/%s?time=%s&type=%s&lastId=%s&pageSize=%s",
                cid, time, type, lastId, pageSize), handler, asList(ComplaintListViewData.class));
    }

    /** Repairs of one community by kind. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getRepairPieChartByCID(String tel, String token, String cid, String time, String type,
                                       Handler handler) {
        get(tel, token, String.format("API/Reporting/GetRepairPieChartByCID/%s?time=%s&type=%s", cid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    /** Owners' scores of the repairs of one community. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getRepairScoreByCID(String tel, String token, String cid, String time, String type,
                                    Handler handler) {
        get(tel, token, String.format("API/Reporting/GetRepairScoreByCID/%s?time=%s&type=%s", cid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    /** Complaints per community of a property company. obj: List&lt;ComplaintReportCommunityData&gt;. */
    public void getCommunityComplaintByPID(String tel, String token, String pid, String time, String type,
                                           Handler handler) {
        get(tel, token, String.format("API/Reporting/GetCommunityComplaintByPID/%s?time=%s&type=%s", pid, time, type),
                handler, asList(ComplaintReportCommunityData.class));
    }

    /** Complaints of a property company by kind. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getReportChartByPID(String tel, String token, String pid, String time, String type,
                                    Handler handler) {
        get(tel, token, String.format("API/Reporting/GetComplaintChartByPID/%s?time=%s&type=%s", pid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    /** Complaints of one community. obj: List&lt;ComplaintListViewData&gt;. */
    public void getReportComplaintByCID(String tel, String token, String cid, String time, String type,
                                        String lastId, String pageSize, Handler handler) {
        get(tel, token, String.format("API/Reporting/GetComplaintListByCID/%s?time=%s&type=%s&lastId=%s&pageSize=%s",
                cid, time, type, lastId, pageSize), handler, asList(ComplaintListViewData.class));
    }

    /** Complaints of one community by kind. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getReportChartByCID(String tel, String token, String cid, String time, String type,
                                    Handler handler) {
        get(tel, token, String.format("API/Reporting/GetComplaintChartByCID/%s?time=%s&type=%s", cid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    /** Owners' scores of the complaints of one community. obj: List&lt;PollingReportPieChartDetails&gt;. */
    public void getReportScoreByCID(String tel, String token, String cid, String time, String type,
                                    Handler handler) {
        get(tel, token, String.format("API/Reporting/GetComplaintScoreByCID/%s?time=%s&type=%s", cid, time, type),
                handler, asList(PollingReportPieChartDetails.class));
    }

    // ---------------------------------------------------------------- plumbing

    private static RequestParams idParams(String id, String staffId) {
        // The base of the action forms. closeParams builds on it, so every invalid and close
        // request carries Id and StaffId under exactly these names.
        RequestParams params = new RequestParams();
        params.put("Id", id);
        params.put("StaffId", staffId);
        // A new RequestParams is returned on every call, so closeParams can add Content without
        // touching any other request's fields.
        return params;
    }

    /**
     * For example closeParams("r7", "s2", "no access") gives Id=r7, StaffId=s2 and Content=no
     * access.
     */
    private static RequestParams closeParams(String id, String staffId, String content) {
        RequestParams params = idParams(id, staffId);
        params.put("Content", content);
        return params;
    }

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile; the
     * assignee's id comes last, after the three fees, in the same order as the public dispatch
     * methods.
     */
    private static RequestParams sendParams(String id, String operatorId, String name, String staffTel,
                                            String materialFee, String labourFee, String otherFee,
                                            String staffId) {
        // Each put uses a fixed field name, so changing one here changes all six dispatch calls at
        // once.
        RequestParams params = new RequestParams();
        params.put("Id", id);
        params.put("OperatorId", operatorId);
        params.put("StaffId", staffId);
        params.put("StaffName", name);
        params.put("StaffTel", staffTel);
        params.put("MaterialFee", materialFee);
        params.put("LabourFee", labourFee);
        params.put("OtherFee", otherFee);
        return params;
    }

    /**
     * Logs the relative path and then sends it. Every reply is logged under the same tag, so this
     * url line is what ties a logged response to its call; for getWFRepairs with staffId "s1",
     * status "1" and lastId "" the path is "API/WFRepairs/GetList/s1?status=1&lastId=".
     */
    private void get(String tel, String token, String path, Handler handler, ObjReader reader) {
        Log.i("Customer_Services", "url==" + path);
        // obj on success is whatever the given reader returns, so the asList and asObject readers
        // give null when Obj is null.
        AsyncHttpClient.get(mContext, tel, token, path, replyHandler("Customer_Services", handler, reader));
    }

    /**
     * Logs the form fields as well as the path, so dispatch fees and close reasons appear in the
     * log.
     */
    private void post(String tel, String token, String path, RequestParams params, Handler handler) {
        Log.i("Customer_Services", "url==" + path + " params==" + params);
        // The null reader means success carries no obj, even when the server's reply has an Obj.
        AsyncHttpClient.post(mContext, tel, token, path, params, replyHandler("Customer_Services", handler, null));
    }
}
