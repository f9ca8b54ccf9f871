/*
 * One hole's score record with its track points. LiveTrackAdapter reads Serial as the 1-based hole
 * number.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;
import java.util.List;

public class LiveScore implements Serializable {

	private static final long serialVersionUID = 1L;

	public int Serial;

	public String FairwayId;

	public int Putting;

	public String Score;

	public int Penalty;

	public String HoleScore;

	public List<LiveTrack> TrackRecord;

	public LiveScore() {
		super();
	}

	/**
	 * Sets only Serial and Score; the other fields keep their defaults.
	 */
	public LiveScore(int serial, String score) {
		super();
		this.Score = score;
		this.Serial = serial;
	}

}
