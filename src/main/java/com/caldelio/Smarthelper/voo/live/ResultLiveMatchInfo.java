/*
 * Serializable match detail passed to the member screen as the "matchInfo" extra, where only
 * Status is read and "0" triggers the preview. Beyond the list entry's fields it carries banner
 * and picture references, the current date, a fairway list and a Result list.
 */
package com.caldelio.Smarthelper.voo.live;

import com.caldelio.Smarthelper.voo.live.track.bean.LiveFairway;

import java.io.Serializable;
import java.util.List;

public class ResultLiveMatchInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Logo;
	public String SexType;
	public String Status;
	public String MatchId;
	public String MatchName;
	public String MatchRound;
	public String BeginDate;
	public String EndDate;
	public String CourseId;
	public String CourseName;
	public String OutId;
	public String OutName;
	public String InId;
	public String InName;
	public String Banner;
	public String CurrentDate;
	public String ShowStatus;
	public String Hole_logo;
	public String CrossPic;
	public String VerticalPic;
	public java.util.List<LiveFairway> FairwayList;
	public List<String> Result;
}
