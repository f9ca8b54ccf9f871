/*
 * One player row; PlayerName may join two names with "&", and CPlayers is required to open
 * tracking.
 */
package com.caldelio.Smarthelper.voo.live.member.list;

import java.io.Serializable;

/**
 * 会员列表item
 **/
public class MemberBean implements Serializable {

	public String PlayerName;
	public String PlayerId;
	public String Head_pic;
	public String Banner;
	public String Sex;
	public String Pair;
	public CPlayers CPlayers;
}
