/*
 * Serializable plain holder of one team's public string fields, such as its ids, name,
 * description, logo, leader, owning course and chatroom key, with no logic and no validation of
 * any field.
 */
package com.caldelio.Smarthelper.team.createTeam.bean;

import java.io.Serializable;

public class TeamCreateTeamBean implements Serializable {
    private static final long serialVersionUID = 1L;

    //创建 球队 
    public String TeamCreateTeam;
    public String TeamCode;// 球队代码
    public String ChatroomKey;// 球队聊天室Key
    public String TeamLeaderId;// 队长ID
    public String TeamContent;// 球队描述
    public String TeamOwnerCourseId;// 球队队球场主
    public String TeamName;// 球队名称
    public String TeamLeaderNickname;// 队长昵称
    public String TeamOwnerCourseName;// 球队队球场主名称
    public String TeamLogo;
    public String TeamId;// 球队ID

}
