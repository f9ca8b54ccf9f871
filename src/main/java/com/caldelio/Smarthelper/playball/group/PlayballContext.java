/*
 * Declares what a host gives the group play screens: context, the current branch and hole, match,
 * player and course ids, score and track refresh hooks, and end-of-match requests.
 */
package com.caldelio.Smarthelper.playball.group;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.MatchScore;

public interface PlayballContext {
    Context getContext();
    int getCurrentBranchIndex();
    int getCurrentHoleIndex();
    void setCurrentScore();
    void setTrackData();
    void setInsertView();
    boolean isFragmentRecord();
    MatchScore getMatchScore();
    String getMatchId();
    String getPlayerId();
    String getCourseId();
    void setFragmentSwitchChecked(boolean checked);
    void onEndMatchRequested(boolean isHaitao);
}
