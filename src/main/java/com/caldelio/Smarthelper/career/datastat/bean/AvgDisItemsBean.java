/*
 * Holds one distance record with its names and date, and snapshots the first distance seen so that
 * transUnit can switch units repeatedly without compounding conversions.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import com.caldelio.helper.utils.UnitUtils;

import java.io.Serializable;

public class AvgDisItemsBean implements Serializable {

    public String branch_name1;
    public String branch_name2;
    public String distance;
    public String course_name;
    public String match_date;

    public String orginal_distance;

    public boolean mSet = false;

    /**
     * Only the first call copies distance; later calls do nothing, so the snapshot stays fixed.
     */
    public void setOriginalValue(){
        if(!mSet){
            mSet=true;
            orginal_distance=distance;
        }
    }

    public void transUnit(){
        setOriginalValue();
        if(!UnitUtils.isImperial()){
            distance= UnitUtils.yardsToMeters(orginal_distance);
        }else {
            distance=orginal_distance;
        }
    }
}
