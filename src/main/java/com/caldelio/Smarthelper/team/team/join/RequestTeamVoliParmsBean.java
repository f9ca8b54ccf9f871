/*
 * One player id paired with its validation status string, used in RequestTeamVoliBean.ValidateRes.
 */
package com.caldelio.Smarthelper.team.team.join;

public class RequestTeamVoliParmsBean {
    public String PlayerId;
    public String Status;

    public RequestTeamVoliParmsBean(String playerId, String status) {
        PlayerId = playerId;
        Status = status;
    }
}
