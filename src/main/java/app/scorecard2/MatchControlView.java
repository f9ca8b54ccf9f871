/*
 * Declares the controls of a match scoring screen: redrawing its table, selecting and advancing
 * holes, marking a hole finished, turning editing on or off, and reading the players, branches and
 * current hole score. The view-binding methods take a root view plus a variable list of view ids.
 */
package app.scorecard2;

import android.view.View;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.team.match.record.bean.TeamMatchHoleScore;

import java.util.List;

public interface MatchControlView {
    void refreshTable();
    TeamMatchHoleScore getHoleScore();
    void setEditable(boolean editable);

    void doGetScore();

    int getCount();

    List<Branch> getBranches();

    void setBranchViews(View view, int... ids);

    List<?> getPlayers();

    int getPlayerCount();

    void setHoleViews(View view, int... ids);

    void selectHole(int hole);

    int getHoleIndex();

    void onScoreClick(View view);

    void reset();

    void nextHole();

	int getScoreDiff(String birId, String compCount);

	void setHoleStatus(int holeNumber, boolean finished);

	void setHoleMode(boolean refresh, int holeIndex);

	void hideProgress();

	void updateView();

	void showEmpty();

	int getIdByName(String name);
}
