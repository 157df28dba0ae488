/*
 * Sends entrance-guard requests to relative API paths through AsyncHttpClient: two form posts that
 * add a guard or a device, and four GETs that read devices, keychains and number lists for a
 * community. Each reply goes to a JsonResponseHandler built with the entity class to parse it into
 * and the caller's Handler, which receives the result; the flag it is given is false for the two
 * add calls and Get, and true for the other three. Every call stores its RequestHandle in a public
 * field, so the caller can reach the latest request of that kind.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Business;

import android.content.Context;
import android.os.Handler;

import com.zenrotec.Property.Activity.EntranceGuard.Model.RFCardDevice;
import com.zenrotec.Property.Activity.EntranceGuard.Utils.AsyncHttpClient;
import com.zenrotec.Property.Activity.EntranceGuard.Utils.JsonResponseHandler;
import com.zenrotec.business.Entities.BaseObject;
import com.zenrotec.business.Entities.EntranceGuardInfo;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class EntranceGuardServices {
    public Context mContext;
    public EntranceGuardServices(Context context)
    {
        this.mContext=context;
    }
    /**
     * Written by both Get and Keychain, so it holds whichever of the two ran last.
     */
    public RequestHandle handleKeychain;
    public RequestHandle handleUnitNos;
    public RequestHandle handleVisitor;
    public RequestHandle handleEGAdd;
    public RequestHandle handleDeviceAdd;
    /**
     * Posts the fields of eg as form parameters. The reply is parsed as EntranceGuardInfo and passed
     * to handler.
     */
    public void  Insert(EntranceGuardInfo eg,Handler handler)
    {
        // Relative path, passed to AsyncHttpClient as is.
        String url="API/EntranceGuard/Add";
        RequestParams params=new RequestParams();
        params.put("Name",eg.Name);
        params.put("Community_Id",eg.Community_Id);
        params.put("Type",eg.Type);
        params.put("EntranceGuardId",eg.EntranceGuardId);
        params.put("EntranceGuardPassword",eg.EntranceGuardPassword);

        params.put("UnitId",eg.UnitId);
        params.put("CommunityNo",eg.CommunityNo);
        params.put("BuildingNo",eg.BuildingNo);

        handleEGAdd= AsyncHttpClient.post(mContext,url,params,new JsonResponseHandler<EntranceGuardInfo>(EntranceGuardInfo.class,handler,false));
    }
    /**
     * Posts the device fields as form parameters, leaving out Created, and parses the reply as
     * RFCardDevice.
     */
    public  void InsertDevice(RFCardDevice device,Handler handler)
    {
        String url="API/EntranceGuard/AddDevice";
        RequestParams params=new RequestParams();
        params.put("CommunityId",device.CommunityId);
        params.put("DeviceId",device.DeviceId);
        params.put("DevicePWD",device.DevicePWD);
        params.put("Selector",device.Selector);
        handleDeviceAdd= AsyncHttpClient.post(mContext,url,params,new JsonResponseHandler<RFCardDevice>(RFCardDevice.class,handler,false));
    }
    public void Get(String communityId,Handler handler)
    {
        String url="API/EntranceGuard/GetDevice?communityId=%s";
        // String.format inserts communityId unchanged; a null argument becomes the text null in
        // the query.
        url=String.format(url,communityId);
        handleKeychain=AsyncHttpClient.get(mContext,url,new JsonResponseHandler<RFCardDevice>(RFCardDevice.class,handler,false));
    }
    public void Keychain(String communityId,Handler handler){
        String url="API/EntranceGuard/Keychain?communityId=%s";
        url=String.format(url,communityId);
        handleKeychain=AsyncHttpClient.get(mContext,url,new JsonResponseHandler<EntranceGuardInfo>(EntranceGuardInfo.class,handler,true));
    }

    /**
     * Needs both ids; each is inserted verbatim into the query string, and the reply is parsed as
     * BaseObject.
     */
    public void CBNOs(String communityId,String unitId,Handler handler)
    {
        String url="API/EntranceGuard/CBNO?communityId=%s&unitId=%s";
        url=String.format(url,communityId,unitId);
        handleVisitor=AsyncHttpClient.get(mContext,url,new JsonResponseHandler<BaseObject>(BaseObject.class,handler,true));
    }
    public void UNOs(String communityId,Handler handler)
    {
        String url="API/EntranceGuard/UnitNos?communityId=%s";
        url=String.format(url,communityId);
        handleUnitNos=AsyncHttpClient.get(mContext,url,new JsonResponseHandler<BaseObject>(BaseObject.class,handler,true));
    }
}
