/*
 * Team match payload. The match, team, course and recording-player ids and each player's
 * RequestScores carry @Expose. The fields below lack it, so a Gson writer that requires the
 * annotation leaves them out.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TeamMatch implements Serializable {
    @Expose
    public String MatchId;
    @Expose
    public String TeamId;
    @Expose
    public String CourseId;

    @Expose
    public String RecordPlayerId;
    @Expose
    public List<RequestScores> Scores;

    
    public String PlayerId;
    public String courseName;
    public String outBranchName;
    public String inBranchName;
    public String matchTime;

}
