/*
 * Event carrying an int message code, plus optional team info, leader id and a list of
 * RequestTeamMemberRmSubBean entries set after construction.
 */
package com.caldelio.Smarthelper.team.team;

import com.caldelio.Smarthelper.team.team.member.bean.RequestTeamMemberRmSubBean;

import java.util.List;

public class TeamUpdataEvent {
    public int msg;
    public ResultTeamInfo mInfo;
    public String leaderId;
    public List<RequestTeamMemberRmSubBean> PlayerList;

    public TeamUpdataEvent(int msg) {
        this.msg = msg;
    }
}
