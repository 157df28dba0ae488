/*
 * Holds a company-level fee report. It keeps totals as Strings alongside a list of per-community
 * ReportFee rows. Getters and setters wrap private fields. toString turns the whole object,
 * including the nested list, into JSON, so the same text can be parsed back into this class.
 */
package com.zenrotec.business.Entities;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class ReportFeeCompany implements Serializable {

    private String CompanyId;
    private String CompanyName;
    /**
     * Boxed, so a payload that omits the value leaves it null and not 0.
     */
    private Integer ReportingType;
    private String Feedate;
    private String ChargeAmount;
    private String BackAmount;
    private List<ReportFee> Communities;

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    /**
     * Maps a missing value to 0; for example, JSON without ReportingType reports 0 here.
     */
    public int getReportingType() {
        return ReportingType==null?0:ReportingType;
    }

    public void setReportingType(int reportingType) {
        ReportingType = reportingType;
    }

    public String getFeedate() {
        return Feedate;
    }

    public void setFeedate(String feedate) {
        Feedate = feedate;
    }

    public String getChargeAmount() {
        return ChargeAmount;
    }

    public void setChargeAmount(String chargeAmount) {
        ChargeAmount = chargeAmount;
    }

    public String getBackAmount() {
        return BackAmount;
    }

    public void setBackAmount(String backAmount) {
        BackAmount = backAmount;
    }

    /**
     * Returns the stored list itself, which is null if it was never set.
     */
    public List<ReportFee> getCommunities() {
        return Communities;
    }

    public void setCommunities(List<ReportFee> communities) {
        Communities = communities;
    }

    /**
     * The JSON of this report: ReportFeeQuery reads the handler's object back through
     * new Gson().fromJson(msg.obj.toString(), ReportFeeCompany.class).
     */
    @Override
    public String toString() {
        // Gson reads the private fields by reflection and uses their declared names as JSON keys,
        // so renaming a field changes the emitted JSON.
        return new Gson().toJson(this);
    }
}
