/*
 * Serializable response holder pairing a Result string list with a list of TeamMyTeamBean teams.
 */
package com.caldelio.Smarthelper.team.beans;

import java.io.Serializable;
import java.util.List;

public class ResultMyTeamList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<String> Result;
	public List<TeamMyTeamBean> TeamList;
	
}
