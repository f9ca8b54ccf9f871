/*
 * Serializable record of one team member: an int identity code, icon, player id, creation time,
 * nickname and chat key.
 */
package com.caldelio.Smarthelper.team.team;

import java.io.Serializable;

public class MemberListMessageBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public int Identity;
    public String Icon;
    public String PlayerId;
    public String CreateTime;
    public String Nickname;
    public String ChatKey;
}
