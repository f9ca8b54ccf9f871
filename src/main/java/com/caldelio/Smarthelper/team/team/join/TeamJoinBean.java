/*
 * Serializable join-list entry holding a player's id, nickname, join message and icon. Gson fills
 * it from the MemberList array of ResultJoinList.
 */
package com.caldelio.Smarthelper.team.team.join;

import java.io.Serializable;

public class TeamJoinBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String PlayerId;
    public String Nickname;
    public String JoinMsg;
    public String Icon;

    public TeamJoinBean(String playerId, String nickname, String joinMsg, String icon) {
        PlayerId = playerId;
        Nickname = nickname;
        JoinMsg = joinMsg;
        Icon = icon;
    }
}
