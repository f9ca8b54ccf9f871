package app.scorecard;

import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.google.gson.Gson;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scorecard helpers for the upload ledger: which holes hold a score, and which of them differ from the MD5
 * recorded when they were last uploaded.
 */
public class ScoreUtils {

	/** A hole counts as scored once it has a score other than "0". */
	public static boolean isScored(HoleScore hs) {
		return hs != null && hs.Score != null && !hs.Score.isEmpty() && !"0".equals(hs.Score);
	}

	/** The MD5 of the hole as it would be uploaded (its JSON). */
	public static String computeMd5(HoleScore hs) {
		return CommonUtils.md5(new Gson().toJson(hs));
	}

	/** Indexes of the scored holes. */
	public static Set<Integer> findValidHoles(List<HoleScore> scorecard) {
		Set<Integer> holes = new LinkedHashSet<>();
		for (int i = 0; i < scorecard.size(); i++) {
			if (isScored(scorecard.get(i))) {
				holes.add(i);
			}
		}
		return holes;
	}

	/** Indexes of the scored holes whose MD5 is not the one in the ledger (or that the ledger lacks). */
	public static Set<Integer> findChangedHoles(List<HoleScore> scorecard, Map<Integer, String> ledger) {
		Set<Integer> holes = new LinkedHashSet<>();
		for (int i : findValidHoles(scorecard)) {
			if (!computeMd5(scorecard.get(i)).equals(ledger.get(i))) {
				holes.add(i);
			}
		}
		return holes;
	}

	// Group rounds: holes are keyed by their Serial, and a hole's fingerprint covers every player's entry.

	/** The player's entry for the hole with this Serial, or null. */
	public static ResultGroupScore findScoreAt(ResultGroupPlayer player, int serial) {
		if (player == null || player.ScorecardList == null) return null;
		for (ResultGroupScore score : player.ScorecardList) {
			if (score != null && score.Serial == serial) return score;
		}
		return null;
	}

	/** The MD5 of every player's strokes, putts, penalties, drive and green for one hole. */
	public static String holeMd5(List<ResultGroupPlayer> roster, int serial) {
		StringBuilder text = new StringBuilder();
		for (ResultGroupPlayer player : roster) {
			ResultGroupScore s = findScoreAt(player, serial);
			if (player == null || s == null) continue;
			text.append(player.Id).append(':').append(s.Score).append(',').append(s.Putting).append(',')
					.append(s.Penalty).append(',').append(s.DA).append(',').append(s.Gir).append(';');
		}
		return CommonUtils.md5(text.toString());
	}

	/** The Serials of all entries the players hold. */
	public static Set<Integer> holeSerials(List<ResultGroupPlayer> players) {
		Set<Integer> serials = new LinkedHashSet<>();
		if (players == null) return serials;
		for (ResultGroupPlayer player : players) {
			if (player == null || player.ScorecardList == null) continue;
			for (ResultGroupScore score : player.ScorecardList) {
				if (score != null) serials.add(score.Serial);
			}
		}
		return serials;
	}

	/** a without the members of b (b may be null). */
	public static Set<Integer> subtract(Set<Integer> a, Set<Integer> b) {
		Set<Integer> rest = new LinkedHashSet<>(a);
		if (b != null) rest.removeAll(b);
		return rest;
	}

	/** Holes where some player has strokes and the fingerprint is not the one the ledger holds. */
	public static Set<Integer> findDirtyHoles(List<ResultGroupPlayer> roster, Map<Integer, String> ledger) {
		Set<Integer> holes = new LinkedHashSet<>();
		for (int serial : holeSerials(roster)) {
			if (hasStrokes(roster, serial) && !holeMd5(roster, serial).equals(ledger.get(serial))) {
				holes.add(serial);
			}
		}
		return holes;
	}

	/**
	 * Holes of the stored copy that were edited after the last upload (their fingerprint is not in the
	 * ledger) and that differ from the roster now shown.
	 */
	public static Set<Integer> findUnsyncedHoles(List<ResultGroupPlayer> roster, List<ResultGroupPlayer> stored,
			Map<Integer, String> ledger) {
		Set<Integer> holes = new LinkedHashSet<>();
		for (int serial : holeSerials(stored)) {
			String storedMd5 = holeMd5(stored, serial);
			if (hasStrokes(stored, serial) && !storedMd5.equals(ledger.get(serial))
					&& !storedMd5.equals(holeMd5(roster, serial))) {
				holes.add(serial);
			}
		}
		return holes;
	}

	/** Copies the stored entries of these holes into the roster's players (matched by Id); returns how many. */
	public static int adoptHoles(List<ResultGroupPlayer> roster, List<ResultGroupPlayer> stored, Set<Integer> holes) {
		int count = 0;
		for (ResultGroupPlayer from : stored) {
			if (from == null || from.Id == null) continue;
			for (ResultGroupPlayer to : roster) {
				if (to == null || !from.Id.equals(to.Id)) continue;
				for (int serial : holes) {
					ResultGroupScore source = findScoreAt(from, serial);
					ResultGroupScore target = findScoreAt(to, serial);
					if (source == null || target == null || source.Score <= 0) continue;
					target.Score = source.Score;
					target.Putting = source.Putting;
					target.Penalty = source.Penalty;
					target.DA = source.DA;
					target.Gir = source.Gir;
					target.ClubsType = source.ClubsType;
					target.isAlter = source.isAlter;
					count++;
				}
			}
		}
		return count;
	}

	private static boolean hasStrokes(List<ResultGroupPlayer> roster, int serial) {
		for (ResultGroupPlayer player : roster) {
			ResultGroupScore s = findScoreAt(player, serial);
			if (s != null && s.Score > 0) return true;
		}
		return false;
	}
}
