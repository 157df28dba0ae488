/*
 * Serializable detail of one payment: number, token, parking name, invoice, months, pay type as
 * both a code and a description, amount paid and memo.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class FixedCarsFeeHistoryDetails implements Serializable {
    public String NO;
    public String Token;
    public String ParkingName;
    public String InvoiceNumber;
    public String MonthsDesc;
    public String PayTypeDesc;
    public Integer PayType;
    public Double Paid;
    public String Memo;
    public String Months;
}
