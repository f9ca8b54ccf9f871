/*
 * Holds a live score snapshot for one team match: the front, back and total par as strings, the
 * per-hole CardPar list and one CardPlayer row per player.
 */
package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;
import java.util.List;

public class RuntimeCardScore implements Serializable{
	private static final long serialVersionUID = 1L;
	public String BehindPar;
	public String CourseId;
	public String FrontPar;
	public String InBranchId;
	public String InBranchName;
	public String OutBranchId;	
	public String OutBranchName;
	public String TeamId;
	public String TotalPar;
	public List<CardPar> Pars;
	public List<CardPlayer> Scores;

}
