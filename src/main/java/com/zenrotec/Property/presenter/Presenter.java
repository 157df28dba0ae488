/*
 * Contract for patrol data: loading by image id given a Handler, and sending a local image to the
 * service with string parameters and a PatrolSave.
 */
package com.zenrotec.Property.presenter;

import android.os.Handler;

import com.zenrotec.business.Entities.PatrolSave;

import java.util.Map;

public interface Presenter {
    void loadPatrolDataByImageId(String urlStringKeySoap, Map<String, Object> stringObjectMap, Handler handler);

    void loadImageFromLocalToService(String urlStringKeySoap, Map<String, String> stringObjectMap, PatrolSave patrolSave);
}
