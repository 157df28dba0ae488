/*
 * Holds string keys used for request parameters and cached values, plus two integer read-result
 * codes. It also has a helper that frees a bitmap's pixel memory.
 */
package com.zenrotec.Property.Utils;

import android.graphics.Bitmap;

public class Constant {
    public static final String PARAMS_LAT = "Lat";
    public static final String PARAMS_LNG = "Lng";
    public static final String PARAMS_STAFFID = "StaffId";
    public static final String PARAMS_COMMUNITYID = "CommunityId";
    public static final String PARAMS_IMAGE = "Image";
    public static final String PARAMS_FILENAME = "file_Name";
    public static final String PARAMS_APPDate = "AppDate";
    public static final String PARAMS_PATROLSAVE = "Patrol_Save_Cache";
    public static final String PARAMS_COMPANYID = "CompanyId";
    public static final String PARAMS_TEL = "tel";
    public static final String PARAMS_TOKEN = "token";
    public static final String PARAMS_PWAID="PWAID";
    /**
     * The two read-result codes only need to differ from each other.
     */
    public static final int ReadSuccess=1112;
    public static final int ReadFail=1111;

    public static void bitmapRecycle(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so the same reference can be passed more
        // than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
