package app.scorecard;

import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.common.utils.CommonUtils;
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
}
