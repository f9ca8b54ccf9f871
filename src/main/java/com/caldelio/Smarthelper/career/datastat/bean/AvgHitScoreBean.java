/*
 * Holds the da, left and right strings from its constructor; avg_da, the item rows and the
 * HitScoreBean list are filled in separately and stay null until then.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;
import java.util.List;

public class AvgHitScoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String da;
    public String left;
    public String right;
    public String avg_da;
    public List<AvgHitScoreItemBean> items;
    public List<HitScoreBean> das;

    public AvgHitScoreBean(String da, String left, String right) {
        this.da = da;
        this.left = left;
        this.right = right;
    }


}
