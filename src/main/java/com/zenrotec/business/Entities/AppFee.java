/*
 * Groups one billing month's fees: totals, a selection flag that starts true, and the lstAPPFees
 * entries from which the unpaid sum and the paid state are computed. Both computing methods need
 * lstAPPFees to be non-null.
 */
package com.zenrotec.business.Entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class AppFee implements Serializable
{
    public String FeeDate;
    public Double Sum;
    public Double SumPaid;
    public Double SumUnPaid;
    //是否是选中状态
    public boolean IsChecked = true;
    public List<lstAPPFees> lstAPPFees;

    public String DateTime()
    {
        if (TextUtils.isEmpty(FeeDate))
        {
            return "";
        }
        // Takes characters 0 to 3 as the year and 5 to 6 as the month, so a value starting YYYY-MM
        // becomes YYYY年MM月. A value shorter than 7 characters throws.
        return FeeDate.substring(0, 4) + "年" + FeeDate.substring(5, 7) + "月";
    }

    /*计算未付总和*/
    public double UnpaidSum()
    {
        // Adds the Payable of each unpaid entry as a BigDecimal built from its text, so no binary
        // rounding builds up while summing. Only the final total is turned into a double.
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for (com.zenrotec.business.Entities.lstAPPFees lstAPPFees : lstAPPFees)
        {
            if (!lstAPPFees.Status)
            {
                bigDecimal = bigDecimal.add(new BigDecimal(lstAPPFees.Payable.toString()));
            }
        }
        return bigDecimal.doubleValue();
    }

    public Boolean isPaid()
    {
        int count = 0;
        for (com.zenrotec.business.Entities.lstAPPFees lstAPPFees : lstAPPFees)
        {
            if (lstAPPFees.Status)
            {
                count++;
            }
        }
        // An empty list counts as paid, because 0 equals 0.
        return count == lstAPPFees.size();
    }

}
