/*
 * Pairs a list of points with a list of hole indexes; the no-argument constructor leaves both
 * fields null.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

import java.util.List;

public class IntersectionResult {

	public List<GeoPoint> intersectionPoints;
	
	public List<Integer> intersectionHoleIndex;
	
	public IntersectionResult() {
	}
	
	public IntersectionResult(List<GeoPoint> points, List<Integer> intersectionIndex) {
		super();
		intersectionPoints = points;
		intersectionHoleIndex = intersectionIndex;
	}
	
	
}
