/*
 * Holds one team as parsed by Gson; the field names must match the JSON keys of the team list and
 * search responses.
 */
package com.caldelio.Smarthelper.team.team.join_team;

import java.io.Serializable;

public class TeamListBean implements Serializable {
    public String TeamId;
    public String TeamCode;
    public String TeamContent;
    public String TeamCreateTeam;
    public String TeamLeaderId;
    public String TeamLeaderNickname;
    public String TeamName;
    public String TeamLogo;
    public String TeamOwnerCourseId;
    public String TeamOwnerCourseName;
    public String ChatroomKey;
}
