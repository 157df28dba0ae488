/*
 * Fetches one page of information items at a time through AsyncHttpClient, with a BaseServices
 * reply handler that parses the list and supplies the failure text. Paging is driven by the
 * caller, which passes the last item's ID back in to get the next page.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zenrotec.business.Entities.Information;
import com.zenrotec.httputils.AsyncHttpClient;

/**
 * Industry information (资讯) lists. Replies reach the Handler as DATA_SUCCESS with a
 * List&lt;Information&gt; (null when Obj is null), DATA_FAILURE with the server's Message, or
 * AsyncHttpClient.REQUEST_FAILURE with a text obj, since the list screens toast obj on 1001 too.
 */
public class Information_Services extends BaseServices {

    public Information_Services(Context context) {
        mContext = context;
    }

    /**
     * One page of information of one type (100 行业动态 ... 105 求职招聘), after the item whose ID is
     * lastId; "" asks for the first page.
     */
    public void Informations(String tel, String token, int typeId, String lastId, final Handler handler) {
        // String.format writes typeId 100 as "typeId=100". An empty lastId yields "lastId=" with
        // nothing after it.
        String path = String.format("API/Information/GetInformations?typeId=%s&lastId=%s", typeId, lastId);
        Log.i("Informations", "url==" + path);
        AsyncHttpClient.get(mContext, tel, token, path,
                replyHandler("Informations", handler, asList(Information.class), "网络连接失败，请检查网络"));
    }
}
