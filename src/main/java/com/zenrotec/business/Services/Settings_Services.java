/*
 * Posts user feedback to the server. FeedBack copies the fields of a FeedBack entity into form
 * parameters and posts them with the caller's token. It keeps the returned RequestHandle in
 * Handle_Feedback, and reports DATA_SUCCESS, DATA_FAILURE with the server Message, or
 * REQUEST_FAILURE to the given Handler.
 */
package com.zenrotec.business.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenrotec.business.Entities.FeedBack;
import com.zenrotec.httputils.AsyncHttpClient;
import com.zenrotec.httputils.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Settings_Services extends BaseServices
{
	public Settings_Services(Context context)
	{
		// 获取上下文对象
		mContext = context;
	}


	//提交意见反馈数据
	public RequestHandle Handle_Feedback=null;
	/**
	 * data must not be null: its fields are read before any request starts, so a null FeedBack
	 * throws NullPointerException in the caller's thread.
	 */
	public void FeedBack(String Url,String TOKEN_VALUE,final FeedBack data,final Handler handler)
	{
		// 全局的参数信息
		RequestParams params = new RequestParams();
		//添加参数
		params.put("Content", data.Content);
		params.put("AppVersion", data.AppVersion);
		params.put("AppSystem", data.AppSystem);
		params.put("AppSystemVersion", data.AppSystemVersion);
		params.put("AppType", data.AppType);
		params.put("UserId", data.UserId);
		params.put("UserName", data.UserName);
		Log.i("FeedBack", "params==" + params.toString());

		// Each call replaces the stored handle, so Handle_Feedback refers only to the most recent
		// feedback post.
		Handle_Feedback= AsyncHttpClient.post(mContext, Url,TOKEN_VALUE, "API/Common/AppFeedback",
				params, new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response)
					{
						Log.i("FeedBack", "response==" + response.toString());
						// A missing Status or Message key is caught here, and the handler then
						// gets REQUEST_FAILURE.
						try
						{
							boolean Status=false;
							Status=response.getBoolean("Status");
							// Success sends no obj; only the failure branch passes the server text
							// to the handler.
							if(Status)
							{
								Message msg=new Message();
								msg.what=DATA_SUCCESS;
								handler.sendMessage(msg);
							}
							else
							{
								Message msg=new Message();
								msg.what=DATA_FAILURE;
								msg.obj=response.getString("Message");
								handler.sendMessage(msg);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							onFailure(statusCode, headers, e, (JSONObject) null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
					{
						Log.i("asdasdasdasa", "FeedBack");
						Message msg=new Message();
						msg.what=AsyncHttpClient.REQUEST_FAILURE;
						handler.sendMessage(msg);
					}
				});
	}
}
