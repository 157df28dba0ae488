/*
 * FragmentCarReportTempFee stores getList's result as its rows and builds a new adapter on it, so
 * this list is what that page shows.
 */
package com.zenrotec.Property.Activity.eventbus.carreport;

import com.zenrotec.business.Entities.CarReportDayTempFee;

import java.util.List;

/**
 * Event wrapping a CarReportDayTempFee list, kept by reference.
 */
public class CarReportDayTempFeeEvent {
    private List<CarReportDayTempFee> list;

    public CarReportDayTempFeeEvent(List<CarReportDayTempFee> list){
        this.list = list;
    }
    public List<CarReportDayTempFee> getList(){
        return list;
    }
}
