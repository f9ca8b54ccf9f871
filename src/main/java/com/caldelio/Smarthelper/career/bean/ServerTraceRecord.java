/*
 * Mirrors one shot record from the server, linked to its scorecard through scorecard_id and using
 * snake_case names. Only putting is an int; every other value is a string.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class ServerTraceRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String scorecard_id;
    public String updatetime;
    public String logdate;
    public String clubs_id;
    public String serial;
    public int putting;
    public String distance;
    public String latitude;
    public String longitude;
    public String terrian;
    public String clubs_type;
    public String fairway_hit;
    public String penalty;
}
