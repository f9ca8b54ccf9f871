package app.match;

import android.app.Activity;
import android.view.View;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.career.bean.NearCourse;

import java.util.List;

/**
 * The screen that hosts SingleMatchHelper (the Play tab, the match set-up screen): what the helper reads from it to
 * start a round.
 */
public interface MatchView {

    Activity getHostActivity();

    /** 0 = scorecard, 2 = track. */
    int getScoringType();

    View getTrackTipView();

    String getMatchId();

    /** The play date, yyyyMMdd. */
    String getPlayDate();

    /** The tee code (TeeType.getCode()). */
    int getTeeType();

    List<Branch> getBranchList();

    NearCourse getNearCourse();

    boolean hasMap();

    boolean isTrace();

    void showProgressDialog(int messageId);

    void dismissProgressDialog();
}
