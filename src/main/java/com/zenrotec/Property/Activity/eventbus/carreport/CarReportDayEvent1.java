package com.zenrotec.Property.Activity.eventbus.carreport;

import com.zenrotec.business.Entities.CarReportDay1;

import java.util.List;

/**
 * Event wrapping a CarReportDay1 list, kept by reference.
 */
public class CarReportDayEvent1 {
    private List<CarReportDay1> list;

    public CarReportDayEvent1(List<CarReportDay1> list){
        this.list = list;
    }
    public List<CarReportDay1> getList(){
        return list;
    }
}
