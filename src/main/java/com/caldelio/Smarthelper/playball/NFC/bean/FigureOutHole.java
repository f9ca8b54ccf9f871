/*
 * Holds one hole's index and the list of recorded points for it; one constructor starts with an
 * empty list, the other keeps the caller's list.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FigureOutHole implements Serializable{
	
	public int mIndex;
	
	public List<GeoPoint> mRecordPoints;

	public FigureOutHole(int hole){
		mRecordPoints = new ArrayList<GeoPoint>();
		mIndex = hole;
	}
	
	public FigureOutHole(int hole, List<GeoPoint> recordPoints){
		mIndex = hole;
		mRecordPoints = recordPoints;
	}
}
