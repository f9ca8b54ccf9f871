/*
 * Per-hole score record for one player in a team match: branch, fairway and tee ids, scoring stats
 * kept as strings, GPS coordinates and a trace list. Fields with @Expose form the Gson payload,
 * while the unannotated ones hold display and upload state.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import com.google.gson.annotations.Expose;
import com.caldelio.Smarthelper.career.bean.TraceRecord;

import java.io.Serializable;
import java.util.List;

public class TeamMatchHoleScore implements Serializable {

	/**
	 * A fixed version id keeps serialized instances compatible while this field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	
	@Expose
	public String BranchId;

	@Expose
	public String FairwayId;

	@Expose
	public String Oper;

	@Expose
	public String TeeId;

    @Expose
	public String Serial;

	public String StatTime;

    @Expose
	public String Gir;

	@Expose
	public String Bunker;

	@Expose
	public String DrivingAccuracy;

	@Expose
	public String Putting;

	@Expose
	public String DrivingClubsType;

	@Expose
	public String Par;

	@Expose
	public String Penalty;

	@Expose
	public String Score;
	@Expose
	public Double Latitude;
	@Expose
	public Double Longitude;

	@Expose
	public List<TraceRecord> TrackRecordList;

	@Expose
	public String TeeType;

	public int recordType;

	public boolean isInHole; // 是否在前九，后九洞是否选中

	public int uploadType;
	public boolean uploadSuc; //上传成功与否

	public String holeName; //洞名

	@Expose
	public String Rough; // 区域

	public boolean isAlter = false; //洞显示作用，服务端不需要
	public boolean isClickConfirm = false; //是否点击了完成标记
}
