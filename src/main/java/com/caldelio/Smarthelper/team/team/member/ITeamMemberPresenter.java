/*
 * Presenter contract for a member screen: load the member list, return a team string and start a
 * given activity.
 */
package com.caldelio.Smarthelper.team.team.member;

public interface ITeamMemberPresenter
{
    void doGetTeamMeber();
    String doGetTeam ();
    void doStartActivity (Class<?> activityClass);
}
