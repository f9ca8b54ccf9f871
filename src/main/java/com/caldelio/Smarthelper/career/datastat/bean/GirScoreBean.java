/*
 * A serializable pair of a gir string and its match date; the constructor takes gir first and the
 * date second.
 */
package com.caldelio.Smarthelper.career.datastat.bean;

import java.io.Serializable;

public class GirScoreBean  implements Serializable{
    private static final long serialVersionUID = 1L;
    public String match_date;
    public String gir;
    public GirScoreBean(String gir, String match_date) {
        this.gir = gir;
        this.match_date = match_date;
    }
}
