/*
 * Wraps a list of MatchScoreInfo in one serializable object.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class TotalCacheList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<MatchScoreInfo> totalCacheList;

	public TotalCacheList(List<MatchScoreInfo> totalCacheList) {
		// Stores the given list itself, not a copy, so the caller's later changes show through.
		this.totalCacheList = totalCacheList;
	}
}
