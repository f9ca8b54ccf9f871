/*
 * Presenter contract used by both the remove-member and change-leader screens; doStart begins the
 * work and doSetBtnStatus drives the confirm button.
 */
package com.caldelio.Smarthelper.team.team.member;

import java.util.List;

public interface ITeamMemberRemovePresenter
{
    void doGetTeamMeber();
    void doRemoveMember (List<?> list);
    void doSetBtnStatus (int bgColor, int btnStatus);
    void doChangeLeader (String playerId);
    void doStart();
}
