/*
 * Serializable member record with player id, nickname, icon, creation time, chat key, an integer
 * identity and a selection flag.
 */
package com.caldelio.Smarthelper.team.team.member.bean;

import java.io.Serializable;

public class TeamMemberBean implements Serializable{
	public String PlayerId;
	public String Nickname;
	public String Icon;
	public String CreateTime;
	public String ChatKey;
	public int Identity;
	public boolean isSelect;
}
