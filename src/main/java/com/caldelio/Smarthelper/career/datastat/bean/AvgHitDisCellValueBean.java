/*
 * Holds nearest, average and fastest values as strings and, like AvgDisItemsBean, snapshots them
 * once so that every transUnit call recomputes from that snapshot rather than from already
 * converted values.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import android.text.TextUtils;

import com.caldelio.helper.utils.UnitUtils;

import java.io.Serializable;

public class AvgHitDisCellValueBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String nearest;
    public String avg;
    public String fastest;

    public String oringalNearest;
    public String oringalAvg;
    public String oringalFastest;

    public boolean mSet = false;

    public AvgHitDisCellValueBean(String nearest, String avg, String fastest) {
        this.nearest = nearest;
        this.avg = avg;
        this.fastest = fastest;
    }

    /**
     * Only the first call copies. After that the snapshot is fixed, so a later change to nearest,
     * avg or fastest is replaced on the next transUnit.
     */
    public void setOriginalValue() {
        if (!mSet) {
            mSet = true;
            oringalNearest = nearest;
            oringalAvg = avg;
            oringalFastest = fastest;
        }
    }

    public void transUnit() {
        setOriginalValue();
        if (!UnitUtils.isImperial()) {
            // An empty or null snapshot value is skipped, which leaves that field as it currently
            // is instead of passing it to yardsToMeters.
            if (!TextUtils.isEmpty(oringalNearest)) {
                nearest = UnitUtils.yardsToMeters(oringalNearest);
            }
            if (!TextUtils.isEmpty(oringalAvg)) {
                avg = UnitUtils.yardsToMeters(oringalAvg);
            }
            if (!TextUtils.isEmpty(oringalFastest)) {
                fastest = UnitUtils.yardsToMeters(oringalFastest);
            }
        } else {
            // The imperial branch restores all three fields from the snapshot, empty ones
            // included.
            nearest = oringalNearest;
            avg = oringalAvg;
            fastest = oringalFastest;
        }
    }
}
