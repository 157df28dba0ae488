/*
 * Callback for a string request: either the result text or a Volley error.
 */
package com.zenrotec.Property.modle;

import com.android.volley.VolleyError;

public interface OnCallBackListener {
    public void onSuccess(String result);
    public void onError(VolleyError volleyError);
}
