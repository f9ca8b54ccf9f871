/*
 * Serializable holder that pairs one TeamCreateTeamBean with a list of result strings, with no
 * logic.
 */
package com.caldelio.Smarthelper.team.createTeam.bean;

import java.io.Serializable;
import java.util.List;

public class TeamCreateOkBean implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public TeamCreateTeamBean Team;
    public List<String> Result;
    
}
