/*
 * Orders ResultGroupScore items ascending by Serial; Serial 3 against 5 gives -2.
 */
package com.caldelio.helper.play.record.action;

import com.caldelio.helper.bean.ResultGroupScore;

import java.util.Comparator;

public class ScoreComparator implements Comparator<ResultGroupScore> {

	@Override
	public int compare(ResultGroupScore lhs, ResultGroupScore rhs) {
		return lhs.Serial-rhs.Serial;
	}

}
