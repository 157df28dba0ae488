package com.zenrotec.Property.Activity.eventbus.carreport;

import com.zenrotec.business.Entities.CarReportDay2;

import java.util.List;

/**
 * Event wrapping a CarReportDay2 list, kept by reference.
 */
public class CarReportDayEvent2 {
    private List<CarReportDay2> list;

    public CarReportDayEvent2(List<CarReportDay2> list){
        this.list = list;
    }
    public List<CarReportDay2> getList(){
        return list;
    }
}
