/*
 * Bundles a count, a list of hole indexes and the affected points. Holders are ordered ascending
 * by count, then by how many holes they list.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

import java.util.List;

public class IntersectionResultHolder implements Comparable {

	public int intersectionCounts;

	public List<Integer> intersectionHoles;

	public List<GeoPoint> affectPoints;

	public IntersectionResultHolder(int counts, List<Integer> holes, List<GeoPoint> points) {
		super();
		intersectionCounts = counts;
		intersectionHoles = holes;
		affectPoints = points;
	}

	@Override
	public int compareTo(Object another) {
		IntersectionResultHolder result = (IntersectionResultHolder) another;
		if (intersectionCounts > result.intersectionCounts) {
			return 1;
		} else if (intersectionCounts < result.intersectionCounts) {
			return -1;
		} else {
			if (intersectionHoles.size() > result.intersectionHoles.size()) {
				return 1;
			} else if (intersectionHoles.size() < result.intersectionHoles.size()) {
				return -1;
			}else{
				return 0;
			}
		}
	}
}
