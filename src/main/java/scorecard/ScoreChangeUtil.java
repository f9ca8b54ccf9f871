/*
 * Rebuilds each player's scorecard of a group round after its front and back nines change.
 * updateMatch stores the new branch ids, looks the course up in the local branch cache, copies the
 * names of the matching nines and orders them front first. It then walks each nine's holes per
 * player, and find pulls the player's existing entry for a hole, so strokes already entered stay
 * on the card while holes of nines no longer played drop off.
 */
package scorecard;

import android.content.Context;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a group round onto other nines (the server's answer when another player changed them): each
 * player's card gets the holes of the new front and back nines from the course cache, and keeps the
 * entries of holes it already had.
 */
public class ScoreChangeUtil {

    /**
     * The ids are stored before any lookup, so when the course is missing from the cache the match
     * keeps the new ids but its old names and cards.
     */
    public static void updateMatch(Context context, ResultGroupMatch match, String outBranchId, String inBranchId) {
        if (match == null) return;
        match.OutBranchId = outBranchId;
        match.InBranchId = inBranchId;
        ResultBranchList course = BranchCacheHelper.newInstance().getLocalBranch(match.CourseId);
        if (course == null || course.Holes == null) return;
        List<Branch> nines = new ArrayList<>();
        for (Branch branch : course.Holes) {
            if (branch.BranchId.equals(outBranchId)) {
                match.OutBranchName = branch.BranchName;
                // Index 0 keeps the front nine first even when the cache lists the back nine
                // before it; if both ids are equal, only the front branch is taken.
                nines.add(0, branch);
            } else if (branch.BranchId.equals(inBranchId)) {
                match.InBranchName = branch.BranchName;
                nines.add(branch);
            }
        }
        if (match.Players == null) return;
        for (ResultGroupPlayer player : match.Players) {
            List<ResultGroupScore> card = new ArrayList<>();
            for (Branch branch : nines) {
                if (branch.Hole == null) continue;
                for (Hole hole : branch.Hole) {
                    ResultGroupScore score = find(player.ScorecardList, hole.HoleId);
                    if (score == null) {
                        score = new ResultGroupScore();
                        score.PlayerId = player.Id;
                        score.FairwayId = hole.HoleId;
                        score.holeName = hole.HoleName;
                        score.Par = Integer.parseInt(hole.HolePar);
                    }
                    score.BranchId = branch.BranchId;
                    // Serial counts across both nines, so with 9 + 9 holes the card runs 1 to 18,
                    // and reused entries are renumbered too.
                    score.Serial = card.size() + 1;
                    card.add(score);
                }
            }
            player.ScorecardList = card;
        }
    }

    private static ResultGroupScore find(List<ResultGroupScore> card, String fairwayId) {
        // A null card or hole id finds nothing; otherwise the first entry with that fairway id
        // wins.
        if (card == null || fairwayId == null) return null;
        for (ResultGroupScore score : card) {
            if (fairwayId.equals(score.FairwayId)) return score;
        }
        return null;
    }
}
