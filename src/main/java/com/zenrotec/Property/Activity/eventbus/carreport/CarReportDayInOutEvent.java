/*
 * The getter returns the stored reference, so a subscriber and the poster share one list, and
 * later changes by either are seen by both.
 */
package com.zenrotec.Property.Activity.eventbus.carreport;

import com.zenrotec.business.Entities.CarReportDayInOut;

import java.util.List;

/**
 * Event wrapping a CarReportDayInOut list, kept by reference.
 */
public class CarReportDayInOutEvent {
    private List<CarReportDayInOut> list;

    public CarReportDayInOutEvent(List<CarReportDayInOut> list){
        this.list = list;
    }
    public List<CarReportDayInOut> getList(){
        return list;
    }
}
