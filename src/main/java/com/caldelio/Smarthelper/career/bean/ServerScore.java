/*
 * Mirrors one scorecard row from the server with snake_case names and every value a string. It
 * includes par, score, putting, penalty and coordinates. It also has bunker, rough, tee id and
 * several timestamps, which HoleScore has no field for.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;

public class ServerScore implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String match_id;
    public String serial;
    public String updatetime;
    public String logdate;
    public String stat_time;
    public String course_id;
    public String tee_id;
    public String par;
    public String branch_id;
    public String fairway_id;
    public String player_id;
    public String score;
    public String driving_accuracy;
    public String tee_type;
    public String driving_clubs_type;
    public String gir;
    public String putting; //推杆
    public String bunker;
    public String rough;
    public String penalty; //罚杆
    public String latitude;
    public String longitude;
}
