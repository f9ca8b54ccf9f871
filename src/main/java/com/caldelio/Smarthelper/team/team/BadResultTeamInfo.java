/*
 * Holds a team reply's result strings and the team leader's id.
 */
package com.caldelio.Smarthelper.team.team;

import java.util.List;

public class BadResultTeamInfo {
    public List<String> Result;
    public String TeamLeaderId;
}
