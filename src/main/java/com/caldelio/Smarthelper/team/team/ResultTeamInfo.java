/*
 * Serializable team details: result strings, a member list of MemberListMessageBean entries, team
 * id, code, name, leader, owning course, content, logo and chatroom key. TeamUpdataEvent carries
 * it as mInfo.
 */
package com.caldelio.Smarthelper.team.team;

import java.io.Serializable;
import java.util.List;

public class ResultTeamInfo implements Serializable { 
    private static final long serialVersionUID = 1L;
    public List<String> Result;
    public List<MemberListMessageBean> MemberList;
    public String TeamId;
    public String TeamCode;
    public String TeamName;
    public String TeamCreateTeam;
    public String TeamLeaderId;
    public String TeamLeaderNickname;
    public String TeamOwnerCourseId;
    public String TeamOwnerCourseName;
    public String TeamContent;
    public String TeamLogo;
    public String ChatroomKey;
}
