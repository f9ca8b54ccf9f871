/*
 * Converts a round both ways between MatchScore and ResultGroupMatch, parsing string hole fields
 * to ints and writing them back as text. convert also stores the card it was given under its round
 * id in VooCache. toMatchScore then recovers that card, so fields the group form lacks survive the
 * round trip. Calling toMatchScore without an earlier convert falls back to ScoreCache, or to the
 * match's own fields. save is separate: it stores a group match under the local-copy key.
 */
package round;

import android.content.Context;

import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.RoundMatch;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;

import app.scorecard3.ScoreCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a round between its one-player card (MatchScore, string fields) and the group form the score
 * screens edit (ResultGroupMatch, int fields), and stores the group form after a change of nines.
 */
public class RoundSaver {
    /** Same key as HoleRecordPresenter's local copy of a group match. */
    private static final String GROUP_LOCAL_PREFIX = "playball_groupmatch_local_";
    /** The card handed out by convert, so toMatchScore gets its round details back. */
    private static final String CONVERTED_PREFIX = "round_saver_";

    /**
     * Both caches are reached through this context.
     */
    private final Context context;

    public RoundSaver(Context context) {
        this.context = context;
    }

    /** Keeps the edited group match where the record screen reads its local copy. */
    public void save(ResultGroupMatch match) {
        // Nothing is stored without a match id, because the id forms the cache key.
        if (match == null || match.MatchId == null) return;
        VooCache.get(context).put(GROUP_LOCAL_PREFIX + match.MatchId, match);
    }

    /** The group form of a one-player card: the card's player with every hole of the card. */
    public ResultGroupMatch convert(MatchScore score) {
        ResultGroupMatch match = new ResultGroupMatch();
        // A null card or round gives an empty match rather than null.
        if (score == null || score.Match == null) return match;
        RoundMatch round = score.Match;
        // The card is stored before copying so that toMatchScore can find it again by this id. A
        // round with no id is not stored, and the way back then uses the fallbacks in findCard.
        if (round.Id != null) VooCache.get(context).put(CONVERTED_PREFIX + round.Id, score);
        match.MatchId = round.Id;
        match.CourseId = round.CourseId;
        match.CourseName = round.courseName;
        match.OutBranchId = round.OutId;
        match.OutBranchName = round.OutName;
        match.InBranchId = round.InId;
        match.InBranchName = round.InName;
        match.MakePlayerId = round.PlayerId;
        match.CityName = round.CityName;
        match.CountryName = round.CountryName;
        match.ProvinceName = round.ProvinceName;
        match.index = round.currentHole;
        match.scrollX = score.scrollX;
        List<ResultGroupScore> cards = new ArrayList<>();
        ResultGroupPlayer player = new ResultGroupPlayer(round.PlayerId, cards);
        player.Id = round.PlayerId;
        player.TeeType = round.TeeType;
        // The card's original string-form holes are also kept on the player.
        player.scoreList = score.ScorecardList;
        if (score.ScorecardList != null) {
            for (HoleScore hole : score.ScorecardList) {
                ResultGroupScore s = new ResultGroupScore();
                s.MatchId = round.Id;
                s.PlayerId = round.PlayerId;
                s.CourseId = round.CourseId;
                s.BranchId = hole.BranchId;
                s.FairwayId = hole.FairwayId;
                s.holeName = hole.holeName;
                // toInt turns null, empty or non-numeric text into 0: "4" gives 4, while "" and
                // "-" give 0.
                s.Serial = toInt(hole.Serial);
                s.Par = toInt(hole.Par);
                s.Score = toInt(hole.Score);
                s.Putting = toInt(hole.Putting);
                s.Penalty = toInt(hole.Penalty);
                s.DA = toInt(hole.DA);
                s.Gir = toInt(hole.Gir);
                s.ClubsType = hole.ClubsType;
                s.clubsId = hole.ClubsId;
                s.TrackRecordList = hole.TrackRecordList;
                s.isAlter = hole.isAlter;
                s.recordType = hole.recordType;
                s.Distance = hole.Distance;
                cards.add(s);
            }
        }
        // The group form built here always has exactly one player.
        match.Players = new ArrayList<>(1);
        match.Players.add(player);
        return match;
    }

    /**
     * The one-player card of a group match (its first player). The round details come from the card
     * this match was made from, else from the stored round of that id, else from the match itself.
     */
    public MatchScore toMatchScore(ResultGroupMatch match) {
        if (match == null) return null;
        // Lookup order: the card stored by convert, then ScoreCache by id, then the current round
        // if its id matches.
        MatchScore score = findCard(match.MatchId);
        if (score == null) {
            score = new MatchScore();
        }
        // Round details are built from the match only when no stored card supplies them;
        // specialKey takes the match id.
        if (score.Match == null) {
            score.Match = new RoundMatch();
            score.Match.Id = match.MatchId;
            score.Match.specialKey = match.MatchId;
            score.Match.CourseId = match.CourseId;
            score.Match.courseName = match.CourseName;
            score.Match.CityName = match.CityName;
            score.Match.CountryName = match.CountryName;
            score.Match.ProvinceName = match.ProvinceName;
            score.Match.PlayerId = match.MakePlayerId;
        }
        RoundMatch round = score.Match;
        // Nines, current hole and scroll position always come from the match, so a change of nines
        // made in the group form carries over.
        round.OutId = match.OutBranchId;
        round.OutName = match.OutBranchName;
        round.InId = match.InBranchId;
        round.InName = match.InBranchName;
        round.currentHole = match.index;
        score.scrollX = match.scrollX;
        if (match.Players == null || match.Players.isEmpty() || match.Players.get(0).ScorecardList == null) {
            // With no player or no holes, the card keeps its previous hole list untouched.
            return score;
        }
        ResultGroupPlayer player = match.Players.get(0);
        List<HoleScore> old = score.ScorecardList;
        List<HoleScore> holes = new ArrayList<>();
        for (int i = 0; i < player.ScorecardList.size(); i++) {
            ResultGroupScore s = player.ScorecardList.get(i);
            // The old hole at the same position is reused only when its fairway matches, so fields
            // the group form lacks, such as ClubsId, recordType and Distance, are kept. Old
            // fairways [F1, F2] and new ones [F1, F9] reuse hole 0 and create a fresh hole 1.
            HoleScore hole = old != null && i < old.size() && equal(old.get(i).FairwayId, s.FairwayId)
                    ? old.get(i) : new HoleScore();
            hole.BranchId = s.BranchId;
            hole.FairwayId = s.FairwayId;
            hole.holeName = s.holeName;
            // Ints always become text, so an unscored 0 is written as "0", not as an empty string.
            hole.Serial = String.valueOf(s.Serial);
            hole.Par = String.valueOf(s.Par);
            hole.Score = String.valueOf(s.Score);
            hole.Putting = String.valueOf(s.Putting);
            hole.Penalty = String.valueOf(s.Penalty);
            hole.DA = String.valueOf(s.DA);
            hole.Gir = String.valueOf(s.Gir);
            // A null club type or track list in the group form keeps the old hole's value instead
            // of clearing it.
            if (s.ClubsType != null) hole.ClubsType = s.ClubsType;
            if (s.TrackRecordList != null) hole.TrackRecordList = s.TrackRecordList;
            hole.isAlter = s.isAlter;
            holes.add(hole);
        }
        score.ScorecardList = holes;
        // THole is set to the number of converted holes, e.g. "18".
        round.THole = String.valueOf(holes.size());
        return score;
    }

    private MatchScore findCard(String matchId) {
        if (matchId == null) return null;
        Object converted = VooCache.get(context).getAsObject(CONVERTED_PREFIX + matchId);
        // This is the card stored by convert under the same id.
        if (converted instanceof MatchScore) return (MatchScore) converted;
        ScoreCache cache = ScoreCache.getInstance();
        MatchScore stored = cache.getMatchScore(context, matchId);
        if (stored != null) return stored;
        // The current round's id is read from the "RoundMatch" preference, and that card is used
        // only if its own id matches.
        MatchScore current = cache.getMatchScore(context, cache.getPreferenceString(context, "RoundMatch", ""));
        return current != null && current.Match != null && matchId.equals(current.Match.Id) ? current : null;
    }

    private static boolean equal(String a, String b) {
        // This equality is null-safe: two nulls count as equal.
        return a == null ? b == null : a.equals(b);
    }

    private static int toInt(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
