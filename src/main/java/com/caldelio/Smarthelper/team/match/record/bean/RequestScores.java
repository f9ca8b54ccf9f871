/*
 * Carries one player's score totals and per-hole scorecard list. Only PlayerId and ScorecardList
 * carry @Expose, so a Gson writer limited to exposed fields sends just those two.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RequestScores implements Serializable {

    @Expose
     public  String PlayerId;
    public   String avatarUrl;
    public String playerName;
    public String totalScores;

    public String totalPuts;
    public String totalPleantys;
   @Expose
    public  List<TeamMatchHoleScore>  ScorecardList;

}
