/*
 * A serializable fee-detail row that feeds both a pie chart and a table. All values are set once
 * through the constructor and read back through getters.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the community fee detail: a label and its count, a percent text, the pie's names and
 * values (same order), the pie's centre title, the table rows and the table header (three
 * comma-separated titles).
 */
public class FeeDetail implements Serializable {
    public String Date;
    public String Count;
    /**
     * Percent is kept as display text, not as a number.
     */
    public String Percent;
    public List<String> Names;
    public List<String> Values;
    public String Title;
    public List<FeeDetailTable> TableList;
    public String TableHeader;

    /**
     * The lists are stored by reference, so later changes by the caller show through the getters.
     * Names and Values must be the same length for each slice to get a value.
     */
    public FeeDetail(String date, String count, String percent, List<String> names, List<String> values,
                     String title, List<FeeDetailTable> tableList, String tableHeader) {
        Date = date;
        Count = count;
        Percent = percent;
        Names = names;
        Values = values;
        Title = title;
        TableList = tableList;
        TableHeader = tableHeader;
    }

    public String getDate() {
        return Date;
    }

    public String getCount() {
        return Count;
    }

    public String getPercent() {
        return Percent;
    }

    public List<String> getNames() {
        return Names;
    }

    public List<String> getValues() {
        return Values;
    }

    public String getTitle() {
        return Title;
    }

    public List<FeeDetailTable> getTableList() {
        return TableList;
    }

    public String getTableHeader() {
        return TableHeader;
    }
}
