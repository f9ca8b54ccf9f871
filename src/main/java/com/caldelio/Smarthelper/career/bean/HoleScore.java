/*
 * Holds one hole's score: par, strokes, putts, penalties, drive and GIR values, the hole's shot
 * records and coordinates, plus UI and upload state. Equality and hashing use only Serial, so two
 * scores with the same serial count as one in sets and maps, whatever their other fields.
 */
package com.caldelio.Smarthelper.career.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HoleScore implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isInHole; // 是否在洞内

	@Expose
	public String BranchId; // 多个7-9或10-18洞中的一个Id

	@Expose
	public String FairwayId; // 洞Id，如1-18

	@Expose
	public String Serial; // 序列号，递增，如3

	@Expose
	public String Par; // 标准杆

	@Expose
	public String Score; // 本洞成绩

    @Expose
	public String Putting; // 推杆

    @Expose
	public String Penalty; // 罚杆

	@Expose
	public String DA; // 发球落点

	@Expose
	public String Gir; // GIR 值

	@Expose
	public String ClubsType; // 发球种类

	@Expose
	public List<TraceRecord> TrackRecordList; // 洞内击球记录列表

    @Expose
    public String Oper;// 操作类型

	@Expose
	public double GE; // 经度

	@Expose
	public double GN; // 纬度

    public String Distance;//距离

	public String ClubsId;


	public boolean isClickConfirm;
	public  boolean                                                                                 isAlter;
	public  String                                                                                            holeName;
    public  int                                                                                uploadType;
    public  int  recordType;//表示是精细报洞历史杆数
	public HoleScore() {
		
	}

	/**
	 * Compares exact classes rather than using instanceof, so a subclass instance never equals a
	 * HoleScore; two null serials count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		HoleScore holeScore = (HoleScore) o;

		return Serial != null ? Serial.equals(holeScore.Serial)
				: holeScore.Serial == null;

	}

	@Override
	public int hashCode() {
		// Agrees with equals: the same Serial gives the same hash, and a null Serial gives 0.
		return Serial != null ? Serial.hashCode() : 0;
	}

	/**
	 * Leaves GE, GN, Oper, Distance, ClubsId and the state fields at their defaults, and stores
	 * the given shot list itself rather than a copy.
	 */
	public HoleScore(boolean isInHole, String branchId, String fairwayId,
			String serial, String par, String score, String putting,
			String penalty, String dA, String clubsType,
			List<TraceRecord> TrackRecordList) {
		super();
		this.isInHole = isInHole;
		BranchId = branchId;
		FairwayId = fairwayId;
		Serial = serial;
		Par = par;
		Score = score;
		Putting = putting;
		Penalty = penalty;
		DA = dA;
		ClubsType = clubsType;
        this.TrackRecordList = TrackRecordList;
    }

}
