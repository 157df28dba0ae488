/*
 * A serializable fee report for one community and period, with its charges list. toString turns
 * the whole object into JSON so it can be passed as text and parsed back.
 */
package com.zenrotec.business.Entities;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * One community's fee report for a day, month or year: the charges by fee item, the total and
 * arrears amounts, and the room counts. Amounts and counts are text holding numbers.
 */
public class ReportFeeCommunityDetail implements Serializable {
    public String TotalAmount;
    public String ArrearageAmount;
    public String TotalRooms;
    public String ArrearageRooms;
    /**
     * Null until set. Each entry pairs a fee item name with its amount.
     */
    public List<ChargesBean> Charges;

    public String getTotalAmount() {
        return TotalAmount;
    }

    public String getArrearageAmount() {
        return ArrearageAmount;
    }

    public String getTotalRooms() {
        return TotalRooms;
    }

    public String getArrearageRooms() {
        return ArrearageRooms;
    }

    public List<ChargesBean> getCharges() {
        return Charges;
    }

    /**
     * The JSON of this report: ReportFeeQueryDetail reads the handler's object back through
     * new Gson().fromJson(msg.obj.toString(), ReportFeeCommunityDetail.class).
     */
    @Override
    public String toString() {
        // Builds a new Gson and serializes on every call, Charges included. Gson leaves null
        // fields out by default.
        return new Gson().toJson(this);
    }

    public static class ChargesBean implements Serializable {
        public String ItemName;
        /**
         * Amount is text, so parse it before summing.
         */
        public String Amount;

        public String getItemName() {
            return ItemName;
        }

        public String getAmount() {
            return Amount;
        }
    }
}
