/*
 * Holds one patrol check-in for upload: location, images, exception details, staff and company.
 * Values are set only through the 14-argument constructor and read through getters, because the
 * class has no setters, so an instance cannot change after construction. Field-based serializers
 * use the field names as keys, so the keys are mostly lowercase, but StaffId and CompanyId are
 * capitalized.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class UploadPatrolTask implements Serializable {

    /**
     * IsException : 0
     * AppDate : yyyyMMdd
     * CommunityId : 2c91a78f7048ae02017050ee4fda09cb
     * Image :
     * Lng : 123.3456747
     * PWAID : 7657cc5bb294444dba4067bf8b6a235c
     * Lat : 367.73456789
     * AddressName :
     * ExceptionImage :
     * ExceptionContentontent :
     * StaffName : 张三
     * StaffTel : 12345678901
     * StaffId : 1
     * CompanyId : 1
     */

    private int isException;
    private String appDate;
    private String communityId;
    private String image;
    private String lng;
    private String pwaid;
    private String lat;
    private String addressName;
    private String exceptionImage;
    /**
     * The getter exposes this value as getExceptionContent, but field-based serializers use this
     * longer field name as the key.
     */
    private String exceptionContentontent;
    private String staffName;
    private String staffTel;
    /**
     * Capitalized, unlike the other fields, so field-based JSON keys differ in case.
     */
    private String StaffId;
    private String CompanyId;

    public int getIsException() {
        return isException;
    }

    public String getAppDate() {
        return appDate;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getImage() {
        return image;
    }

    public String getLng() {
        return lng;
    }

    public String getPwaid() {
        return pwaid;
    }

    public String getLat() {
        return lat;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getExceptionImage() {
        return exceptionImage;
    }

    public String getExceptionContent() {
        return exceptionContentontent;
    }

    public String getStaffName() {
        return staffName;

    }

    public String getStaffTel() {
        return staffTel;
    }

    public String getStaffId() {
        return StaffId;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    /**
     * There are fourteen positional arguments, many of them adjacent Strings (lng, pwaid, lat), so
     * a misordered call compiles silently and stores values in the wrong fields.
     */
    public UploadPatrolTask(int isException, String appDate, String communityId, String image, String lng, String pwaid, String lat, String addressName, String exceptionImage, String exceptionContentontent, String staffName, String staffTel, String staffId, String companyId) {
        this.isException = isException;
        this.appDate = appDate;
        this.communityId = communityId;
        this.image = image;
        this.lng = lng;
        this.pwaid = pwaid;
        this.lat = lat;
        this.addressName = addressName;
        this.exceptionImage = exceptionImage;
        this.exceptionContentontent = exceptionContentontent;
        this.staffName = staffName;
        this.staffTel = staffTel;
        StaffId = staffId;
        CompanyId = companyId;
    }
}
