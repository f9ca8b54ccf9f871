/*
 * Pairs a list of AvgHitDisCellBean entries with a list of AvgDisItemsBean rows; both start null.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;
import java.util.List;

public class AvgHitDisBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<AvgHitDisCellBean> clubs;
    public List<AvgDisItemsBean> items;
}
