/*
 * Represents one recorded longitude/latitude point with its club type, serial numbers, record
 * source, terrain, direction code and the holes it may seed. The constant groups give the codes
 * stored in recordType, terrian and direction. Points sort by originalSerial first, then by
 * serial.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeoPoint implements Comparable, Serializable {

	/**
	 * Codes for recordType.
	 */
	public static final int BYBLUETOOTH = 0;
	public static final int BYHANDMAKE = 1;

	/**
	 * Codes for terrian; the default is NOTHING.
	 */
	public static final int NOTHING = 0;
	public static final int FAIRWAY = 1;
	public static final int GREEN = 2;
	public static final int TEE = 3;

	/**
	 * Codes for direction; the default is OUT.
	 */
	public static final int OUT = 0;
	public static final int LEFTTOP = 1;
	public static final int LEFTBOTTOM = 2;
	public static final int RIGHTTOP = 3;
	public static final int RIGHTBOTTOM = 4;

	/**
	 * ABRECT has the same value, 4, as RIGHTBOTTOM.
	 */
	public static final int ABRECT = 4;
	public static final int GREENOUT = 5;

	public double lon;
	public double lat;
	public int serial;
	public int recordType;
	public int originalSerial;
	public String clubType;
	public List<Integer> mSeedHoles; // 可作为播种点的洞
	public int direction = OUT; // 判定方向
	public int terrian = NOTHING; // 地形
	public boolean isRecord; // 标记
	public boolean isDel; // 是否进行过删除

	public GeoPoint() {
	}

	/**
	 * Stores the seedHoles reference as given, so the point and the caller share one list.
	 */
	public GeoPoint(double lon, double lat, String clubType, int serial, int originalSerial, List<Integer> seedHoles,
			int recordType, int direction, int terrian, boolean isRecord, boolean isDel) {
		super();
		this.lon = lon;
		this.lat = lat;
		this.clubType = clubType;
		this.serial = serial;
		this.originalSerial = originalSerial;
		this.mSeedHoles = seedHoles;
		this.recordType = recordType;
		this.direction = direction;
		this.terrian = terrian;
		this.isRecord = isRecord;
		this.isDel = isDel;
	}

	/**
	 * Unlike the long constructor, this one starts mSeedHoles as a new empty list and leaves
	 * direction OUT and both flags false.
	 */
	public GeoPoint(int type, int original, int terrian, int serial, String clubType, double lat, double lon) {
		super();
		this.recordType = type;
		this.originalSerial = original;
		this.terrian = terrian;
		this.serial = serial;
		this.clubType = clubType;
		this.lat = lat;
		this.lon = lon;
		this.mSeedHoles = new ArrayList<Integer>();
	}
	@Override
	public int compareTo(Object another) {
		GeoPoint other = (GeoPoint) another;
		if (originalSerial > other.originalSerial) {
			return 1;
		} else if (originalSerial < other.originalSerial) {
			return -1;
		} else {
			if (serial > other.serial) {
				return 1;
			} else if (serial < other.serial) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
}
