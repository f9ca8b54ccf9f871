/*
 * Pairs a da string with its match date and orders beans by comparing their da values.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class HitScoreBean implements Serializable, Comparable<HitScoreBean> {
    private static final long serialVersionUID = 1L;
    public String match_date;
    public String da;
    public HitScoreBean(String da, String match_date) {
        this.da = da;
        this.match_date = match_date;
    }

    /**
     * Compares the values as text, so "9" sorts after "10", and a null da on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(HitScoreBean another) {
        return da.compareTo(another.da);
    }
}
