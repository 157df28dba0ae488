/*
 * Builds each account request's path or form parameters and hands them to AsyncHttpClient,
 * together with the inherited replyHandler configured for the result type. Every call is
 * asynchronous and returns at once, so results come back only through the Handler. Paths are built
 * with String.format, and values are inserted as given without URL encoding, so they must be
 * URL-safe. Calls made before login, such as the province list and the map key, send empty Tel and
 * Token headers.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.zenrotec.business.Entities.Contacts_Group;
import com.zenrotec.business.Entities.Home_Banner;
import com.zenrotec.business.Entities.Login_Info;
import com.zenrotec.business.Entities.Province;
import com.zenrotec.business.Entities.Resident;
import com.zenrotec.business.Entities.UpdateInformation;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * Account calls: the sign token, login, SMS codes and passwords, the trial application, the
 * home page's modules and banners, contacts, push registration, and the app's version.
 * Replies reach the caller's Handler as DATA_SUCCESS with the obj named on each method,
 * DATA_FAILURE with the server's Message text, or AsyncHttpClient.REQUEST_FAILURE.
 * The first two String arguments of most calls are the caller's phone and token (the Tel and
 * Token headers).
 */
public class Account_Services extends BaseServices {

    /**
     * mContext is inherited and used by every call below, so it must be set before any request.
     */
    public Account_Services(Context context) {
        // 获取上下文对象
        mContext = context;
    }

    //region 登录
    /**
     * Gets a fresh sign token for the phone. obj: the token (String).
     */
    public void getToken(String Tel, final Handler handler) {
        String path = String.format("API/Account/GetToken?Tel=%s", Tel);
        // Token is "" because this call is what produces it. The returned token goes in the Token
        // argument of later calls.
        AsyncHttpClient.get(mContext, Tel, "", path, replyHandler("getToken", handler, AS_TEXT));
    }

    /**
     * Logs in with phone and password. obj: Login_Info.
     */
    public void Login(String Tel, String Token, String UserName, String Password, final Handler handler) {
        RequestParams params = new RequestParams();
        // The login phone goes into the form from UserName, while Tel only fills the header.
        params.put("Tel", UserName);
        params.put("Password", Password);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/Login", params,
                replyHandler("Login", handler, asObject(Login_Info.class)));
    }

    /**
     * Logs in again with the login token kept from the last login. obj: Login_Info.
     */
    public void Login(String Tel, String Token, String LoginToken, final Handler handler) {
        RequestParams params = new RequestParams();
        // Here the form Tel is the header phone itself, and LoginToken, not the header Token, is
        // posted as Token.
        params.put("Tel", Tel);
        params.put("Token", LoginToken);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/LoginByToken", params,
                replyHandler("Login", handler, asObject(Login_Info.class)));
    }
    //endregion

    //region 找回密码、修改密码
    /**
     * Sends a password-reset code to a registered phone.
     */
    public void SendSMS(String Tel, String Token, String Phone, final Handler handler) {
        // Phone, not the caller's Tel, goes in the query. No reply type is given, so callers act
        // only on success or failure.
        String path = String.format("API/Account/SendSMS?Tel=%s", Phone);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("SendSMS", handler, null));
    }

    /**
     * Checks a password-reset code. obj: the user's Id (String).
     */
    public void ValidSMS(String Tel, String Token, String Phone, String Code, final Handler handler) {
        String path = String.format("API/Account/ValidSMS?Tel=%s&Code=%s", Phone, Code);
        // The Id this returns is the UserId that ResetPasswords needs, so the order is SendSMS,
        // then ValidSMS, then ResetPasswords.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("ValidSMS", handler, AS_TEXT));
    }

    /**
     * Sets a new password for the user whose code was checked.
     */
    public void ResetPasswords(String Tel, String Token, String UserId, String Password, final Handler handler) {
        // UserId must be the Id that ValidSMS returned. The password is posted as given.
        RequestParams params = new RequestParams();
        params.put("Id", UserId);
        params.put("Password", Password);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/ResetPassword", params,
                replyHandler("ResetPasswords", handler, null));
    }

    /**
     * Changes the password, given the old one.
     */
    public void UpdatePasswords(String Tel, String Token, String OldPassword, String NewPassword, String StaffId,
                                final Handler handler) {
        RequestParams params = new RequestParams();
        // StaffId is the last String argument but is posted as Id. The old and new passwords come
        // before it, in that order.
        params.put("Id", StaffId);
        params.put("OldPassword", OldPassword);
        params.put("NewPassword", NewPassword);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/UpdatePassword", params,
                replyHandler("UpdatePasswords", handler, null));
    }
    //endregion

    //region 申请试用
    /**
     * Sends the trial application's code to the phone.
     */
    public void AppRequestSendSMS(String Tel, String Token, String Phone, final Handler handler) {
        String path = String.format("API/Account/AppRequestSendSMS?Tel=%s", Phone);
        // The code this sends is the Code that SetAppRequest posts.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("AppRequestSendSMS", handler, null));
    }

    /**
     * Submits a trial application; ImageIds are the uploaded licence images' ids, comma-joined.
     */
    public void SetAppRequest(String Tel, String Token, String CompanyName, String ProvinceId, String CityId,
                              String ContactsName, String ContactsTel, String ImageIds, String Code,
                              final Handler handler) {
        // All seven values are posted as given, in one form body.
        RequestParams params = new RequestParams();
        params.put("CompanyName", CompanyName);
        params.put("ProvinceId", ProvinceId);
        params.put("CityId", CityId);
        params.put("ContactsName", ContactsName);
        params.put("ContactsTel", ContactsTel);
        // The images must already be uploaded, because this call posts only their ids.
        params.put("ImageIds", ImageIds);
        params.put("Code", Code);
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/SetAppRequest", params,
                replyHandler("SetAppRequest", handler, null));
    }

    /**
     * obj: List of Province.
     */
    public void getProvince(final Handler handler) {
        // The id of the chosen province is what getCityByProvinceId takes.
        AsyncHttpClient.get(mContext, "", "", "API/Common/GetProvince",
                replyHandler("getProvince", handler, asList(Province.class)));
    }

    /**
     * obj: List of Province (the cities).
     */
    public void getCityByProvinceId(String ProvinceId, final Handler handler) {
        // ProvinceId is a path segment, so it must not be null: String.format would write "null".
        String path = String.format("API/Common/GetCityByProvinceId/%s", ProvinceId);
        AsyncHttpClient.get(mContext, "", "", path, replyHandler("getCityByProvinceId", handler, asList(Province.class)));
    }
    //endregion

    //region 首页
    /**
     * The map key. obj: String.
     */
    public void getAmapKey(final Handler handler) {
        AsyncHttpClient.get(mContext, "", "", "API/Common/GetAmapKey", replyHandler("getAmapKey", handler, AS_TEXT));
    }

    /**
     * The staff member's modules. obj: the JSON text of the Home_Item array.
     */
    public void GetPermissionNew(String Tel, String Token, String StaffId, final Handler handler) {
        String path = String.format("API/Account/GetPermissionNew/%s", StaffId);
        // The JSON is handed over unparsed, and the caller converts it to Home_Item itself.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("GetPermissionNew", handler, AS_TEXT));
    }

    /**
     * The home page banners. obj: List of Home_Banner.
     */
    public void Banner(String Tel, String Token, String StaffId, String Pid, final Handler handler) {
        // StaffID and PID travel in the query, while Tel and Token are still sent as headers.
        String path = String.format("API/Common/GetBanner?StaffID=%s&PID=%s", StaffId, Pid);
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("Banner", handler, asList(Home_Banner.class)));
    }

    /**
     * Registers the device for push. obj: the push alias (String).
     */
    public void setLoginUserPush(String Tel, String Token, String RegistrationID, String StaffId, final Handler handler) {
        RequestParams params = new RequestParams();
        params.put("RegistrationID", RegistrationID);
        params.put("StaffID", StaffId);
        // Both values go in the form body, not in the path.
        AsyncHttpClient.post(mContext, Tel, Token, "API/Account/SetLoginUserPush", params,
                replyHandler("setLoginUserPush", handler, AS_TEXT));
    }
    //endregion

    /**
     * The property company's staff, in groups. obj: List of Contacts_Group.
     */
    public void GetContarcts(String Tel, String Token, String Pid, final Handler handler) {
        String path = String.format("API/Account/GetContacts/%s", Pid);
        // Pid is a path segment, as StaffId is in GetPermissionNew.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("GetContarcts", handler, asList(Contacts_Group.class)));
    }

    /**
     * The invitation page of a staff member. obj: Resident.
     */
    public void GetResident(String Tel, String Token, String Phone, final Handler handler) {
        String path = String.format("API/Account/GetResident?Tel=%s", Phone);
        // Phone selects the staff member and may differ from the header Tel.
        AsyncHttpClient.get(mContext, Tel, Token, path, replyHandler("GetResident", handler, asObject(Resident.class)));
    }

    /**
     * The latest app version. obj: UpdateInformation.
     */
    public void getVersion(String Tel, String Token, final Handler handler) {
        // Type=android is fixed in the path, so only the Android release is asked for.
        AsyncHttpClient.get(mContext, Tel, Token, "API/Common/GetAppVersion?Type=android",
                replyHandler("getVersion", handler, asObject(UpdateInformation.class)));
    }
}
