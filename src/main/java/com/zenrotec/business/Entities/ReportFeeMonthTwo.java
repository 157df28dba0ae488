/*
 * Groups three FeeMap lists for a monthly report. Each getter substitutes a fresh empty ArrayList
 * when its field is null, so callers can iterate without null checks. toString prints the raw
 * fields.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportFeeMonthTwo implements Serializable {
    private List<FeeMap> totalPay;
    private List<FeeMap> accountInTotal;
    private List<FeeMap> backFeeTotal;

    public List<FeeMap> getTotalPay() {
        // The empty list is new on every call and is not stored. Adding to it after a null field
        // leaves the object unchanged, and a second call returns another empty list.
        return totalPay == null ? new ArrayList<>() : totalPay;
    }

    public void setTotalPay(List<FeeMap> totalPay) {
        this.totalPay = totalPay;
    }

    public List<FeeMap> getAccountInTotal() {
        return accountInTotal == null ? new ArrayList<>() : accountInTotal;
    }

    public void setAccountInTotal(List<FeeMap> accountInTotal) {
        this.accountInTotal = accountInTotal;
    }

    public List<FeeMap> getBackFeeTotal() {
        return backFeeTotal == null ? new ArrayList<>() : backFeeTotal;
    }

    public void setBackFeeTotal(List<FeeMap> backFeeTotal) {
        this.backFeeTotal = backFeeTotal;
    }

    @Override
    public String toString() {
        // Reads the fields directly, not the getters, so unset lists print as null rather than [].
        return "ReportFeeMonthTwo{" +
                "totalPay=" + totalPay +
                ", accountInTotal=" + accountInTotal +
                ", backFeeTotal=" + backFeeTotal +
                '}';
    }
}
