/*
 * Callbacks a presenter invokes on a member screen: list data, button color and click state (0
 * disables clicks in both implementations shown), leader result, failure payload and load start.
 */
package com.caldelio.Smarthelper.team.team.member;

import com.caldelio.Smarthelper.team.team.member.bean.TeamMemberBean;

import java.util.List;

public interface ITeamMemberView
{
    void onGetListData (List<TeamMemberBean> list);
    void onMenuVisibility (int bgColor, int btnStatus);
    void onGetTeamLeader (TeamMemberBean bean);
    void onLoadFailed (Object obj);
    void onLoadDialog ();
}
