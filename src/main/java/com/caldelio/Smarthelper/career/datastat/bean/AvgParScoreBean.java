/*
 * Stores the par3, par4 and par5 strings from its only constructor; the items list of dated rows
 * stays null until assigned.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;
import java.util.List;

public class AvgParScoreBean implements Serializable {
    public String par3;
    public String par4;
    public String par5;
    public List<AvgParScoreItemBean> items;

    public AvgParScoreBean(String par3, String par4, String par5) {
        this.par3 = par3;
        this.par4 = par4;
        this.par5 = par5;
    }


}
