/*
 * Implements Presenter on top of a StringListenerModle created from the context in the
 * constructor. Uploading forwards the URL key and parameters to the model's requestService, and
 * loading by image id does nothing.
 */
package com.zenrotec.Property.presenter;

import android.content.Context;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.zenrotec.Property.modle.OnCallBackListener;
import com.zenrotec.Property.modle.StringListenerModle;
import com.zenrotec.business.Entities.PatrolSave;

import java.util.Map;

public class PatrolPresenter implements Presenter {

    private StringListenerModle modle;
    private Context context;

    public PatrolPresenter(Context context) {
        this.context=context;
        modle=new StringListenerModle(context);

    }

    @Override
    public void loadPatrolDataByImageId(String urlStringKeySoap, Map<String, Object> stringObjectMap, Handler handler) {

    }

    @Override
    public void loadImageFromLocalToService(String urlStringKeySoap, Map<String, String> stringObjectMap, PatrolSave patrolSave) {
        // A null or empty map skips the request entirely, so no callback fires and the model is
        // never called.
        if(stringObjectMap!=null&&stringObjectMap.size()>0){
            modle.requestService(urlStringKeySoap, stringObjectMap, new OnCallBackListener() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(VolleyError volleyError) {

                }
            });
        }
    }
}
