package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;

/**
 * One player's final standing. Rank and Score arrive as strings.
 */
public class ResultCardPlayer implements Serializable{
	private static final long serialVersionUID = 1L;
	public String Icon;//string 头像
    public String Nickname;//string 昵称
    public String PlayerId;//string 球员ID
    public String Rank;// "Rank": "1"  //string   名次/排名
    public String Score;// "Score": "54"  //string   成绩

}
