/*
 * Holds one player's team match record, as listed in ResultTeamMatchBean: course, match and team
 * ids, a hole index, a track flag and the per-hole scorecard list.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import java.io.Serializable;
import java.util.List;

public class ResultTeamMatch implements Serializable {
    public boolean track;
    public String CourseId;

    public String MatchId;
    public String PlayerId;
    public String avatarUrl;
    public String playerName;

    public String TeamId;
    public int holeIndex;
   public   List<TeamMatchHoleScore> ScorecardList;


}
