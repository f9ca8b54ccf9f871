/*
 * Gson target for team list and search responses, teams under TeamList.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import java.io.Serializable;
import java.util.List;

public class ResultTeamList implements Serializable {

    public List<TeamListBean> TeamList;
    public List<String> Result;
}
