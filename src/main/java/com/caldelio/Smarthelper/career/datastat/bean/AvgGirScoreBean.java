/*
 * Takes the gir and no_gir counts from its only constructor; the averages and both lists stay null
 * until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;
import java.util.List;

public class AvgGirScoreBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int gir;
    public int no_gir;
    public String avg_gir;
    public String avg_score;
    public List<AvgGirScoreItemBean> items;

    public AvgGirScoreBean(int gir, int no_gir){
        this.gir=gir;
        this.no_gir=no_gir;
    }
    /**
     * This is still a plain field despite sitting after the constructor.
     */
    public List<GirScoreBean> girs;

}
