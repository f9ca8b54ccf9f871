/*
 * Stores the callback it is given and copies the team and match ids out of the ResultTeamWSInfo
 * passed as args[0].
 */
package app.request;

import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.team.watchscore.beans.ResultTeamWSInfo;

/**
 * 参数接收处理器
 */
public class WatchScoreParamsImpl implements WatchScoreParams {
    private ResultCallback listener2;

    private String teamId;
    private String matchId;

    @Override
    public void setCallback(ResultCallback listener) {
        this.listener2 = listener;
    }

    @Override
    public void receive(Object[] args) {
        // args[0] must be a ResultTeamWSInfo; any other type throws ClassCastException, and null
        // throws when its fields are read.
        ResultTeamWSInfo tInfo = (ResultTeamWSInfo) args[0];
        teamId = tInfo.TeamId;
        matchId = tInfo.MatchId;
    }
}
