/*
 * Groups a match id and team id with a list of player strings.
 */
package com.caldelio.Smarthelper.team.recordPlayer;

import java.util.List;

public class TeamRecordPlayerBean {
    public String MatchId;
    public String TeamId;
    public List<String> Players;
}
