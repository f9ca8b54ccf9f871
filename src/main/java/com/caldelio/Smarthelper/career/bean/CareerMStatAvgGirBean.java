/*
 * Wraps a float value, a list of GIR score beans and an enabled flag into one object.
 */
package com.caldelio.Smarthelper.career.bean;

import com.caldelio.Smarthelper.career.datastat.bean.GirScoreBean;

import java.util.ArrayList;
import java.util.List;

public class CareerMStatAvgGirBean {
    public float screens;
    public List<GirScoreBean> list;
    public boolean enabled;

    public CareerMStatAvgGirBean(float screens,List<GirScoreBean> list,boolean enabled){
        this.screens=screens;
        // Copies the given list into a fresh ArrayList, so later changes to the caller's list
        // don't reach this bean; a null list throws NullPointerException in addAll.
        this.list= new ArrayList<>();
        this.list.addAll(list);
        this.enabled=enabled;
    }
}
