/*
 * One track point: its Serial, Terrian value, distance text and coordinates.
 */
package com.caldelio.Smarthelper.voo.live.track.bean;

import java.io.Serializable;

public class LiveTrack implements Serializable {

	private static final long serialVersionUID = 1L;
	public int Serial;
	public int Terrian;
	public String Distance;
	public double PointX;
	public double PointY;
}
