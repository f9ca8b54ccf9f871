/*
 * Join-validation request made of a team id, a player id and per-player status results.
 */
package com.caldelio.Smarthelper.team.team.join;

import java.util.List;

public class RequestTeamVoliBean {
    public String TeamId;
    public List<RequestTeamVoliParmsBean> ValidateRes;
    public String PlayerId;
}
