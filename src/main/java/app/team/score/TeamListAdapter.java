package app.team.score;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.team.beans.TeamMyTeamBean;

import java.util.List;

/**
 * The team tab's list of my teams: the team list rows, with the player they are shown for.
 */
public class TeamListAdapter extends team.ui.TeamListAdapter {

    public Player player;

    public TeamListAdapter(Context context, List<TeamMyTeamBean> teams, Player player) {
        super(context, teams);
        this.player = player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void updateData(List<TeamMyTeamBean> teams) {
        setTeams(teams);
    }
}
