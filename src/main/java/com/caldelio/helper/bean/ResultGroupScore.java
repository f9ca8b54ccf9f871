/*
 * Holds one hole's score record for a player in a match: hole, branch and fairway ids, tee type,
 * stroke counts, hazards, position and par, plus display fields. equals and hashCode use the same
 * sixteen fields. Records that differ only in match, player, course, time, track list, club id or
 * name, or the flag and display fields therefore count as the same entry, which matters wherever
 * records go into sets or maps.
 */
package com.caldelio.helper.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.caldelio.Smarthelper.career.bean.TraceRecord;

import java.io.Serializable;
import java.util.List;

public class ResultGroupScore implements Serializable {
	private static final long serialVersionUID = 3025088982530974298L;
    public String MatchId;  // 比赛的MatchId
    public String PlayerId; // 比赛球员id
    public String CourseId;
    public String StatTime;
    public List<TraceRecord> TrackRecordList;
    @Expose
    public String ClubsType;
    @Expose
	public String TeeId;// 洞的主键
	@Expose
	public String BranchId;// 球场分区id
	@Expose
	public String FairwayId;// 球道id
    @Expose
    public String TeeType;// 发球类型
    /**
     * Gson writes this field as DA and reads it from either DA or DrivingAccuracy, whichever the
     * JSON carries.
     */
    @Expose
    @SerializedName(value = "DA", alternate = "DrivingAccuracy")
    public int DA;
    @Expose
    public String Rough;// 是否在粗草区
    public String DrivingClubsType;
    public String clubsId;
    public String clubsName;
    @Expose
    public String Bunker;// 是否在沙坑中

	@Expose
	public int Gir;// 是否在上果岭
	@Expose
	public int Score;// 杆数
	@Expose
	public int Putting;// 推杆数
	@Expose
	public int Penalty;// 惩罚数
    @Expose
	public int Serial;// 序号

	/**
	 * Latitude and Longitude are boxed Doubles, so a missing position stays null. equals compares
	 * them with Double.equals, under which two NaN values match and 0.0 differs from -0.0.
	 */
	@Expose
	public Double Latitude;// 纬度
	@Expose
	public Double Longitude;// 经度

    @Expose
	public int Par;
    public boolean win;
    public boolean isAlter;//是否是手动打的

    public String Distance;
    public int recordType;
    public String holeName;

    /**
     * Compares the seven int fields first, then the strings and coordinates. Each null field
     * equals only a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ResultGroupScore score = (ResultGroupScore) o;

        if (Serial != score.Serial)
            return false;
        if (Par != score.Par)
            return false;
        if (Score != score.Score)
            return false;
        if (Putting != score.Putting)
            return false;
        if (Penalty != score.Penalty)
            return false;
        if (Gir != score.Gir)
            return false;
        if (DA != score.DA)
            return false;
        if (BranchId != null ? !BranchId.equals(score.BranchId) : score.BranchId != null)
            return false;
        if (FairwayId != null ? !FairwayId.equals(score.FairwayId) : score.FairwayId != null)
            return false;
        if (TeeId != null ? !TeeId.equals(score.TeeId) : score.TeeId != null)
            return false;
        if (TeeType != null ? !TeeType.equals(score.TeeType) : score.TeeType != null)
            return false;
        if (Longitude != null ? !Longitude.equals(score.Longitude) : score.Longitude != null)
            return false;
        if (Latitude != null ? !Latitude.equals(score.Latitude) : score.Latitude != null)
            return false;
        if (Bunker != null ? !Bunker.equals(score.Bunker) : score.Bunker != null)
            return false;
        if (Rough != null ? !Rough.equals(score.Rough) : score.Rough != null)
            return false;

        // ClubsType is compared last, and the method returns true when both values are null.
        return ClubsType != null ? ClubsType.equals(score.ClubsType) : score.ClubsType == null;
    }

    /**
     * Folds the same sixteen fields as equals with the multiply-by-31 step, counting null as 0.
     * For example, with BranchId and FairwayId null and Serial 1, the running value goes 0, 0,
     * then 31*0+1 = 1, then 31 once TeeId adds 0. Later steps wrap on int overflow, which Java
     * defines.
     */
    @Override
    public int hashCode() {
        int result = BranchId != null ? BranchId.hashCode() : 0;
        result = 31 * result + (FairwayId != null ? FairwayId.hashCode() : 0);
        result = 31 * result + Serial;
        result = 31 * result + (TeeId != null ? TeeId.hashCode() : 0);
        result = 31 * result + (TeeType != null ? TeeType.hashCode() : 0);
        result = 31 * result + (Longitude != null ? Longitude.hashCode() : 0);
        result = 31 * result + (Latitude != null ? Latitude.hashCode() : 0);
        result = 31 * result + Par;
        result = 31 * result + Score;
        result = 31 * result + Putting;
        result = 31 * result + (Bunker != null ? Bunker.hashCode() : 0);
        result = 31 * result + (Rough != null ? Rough.hashCode() : 0);
        result = 31 * result + Penalty;
        result = 31 * result + Gir;
        result = 31 * result + DA;
        result = 31 * result + (ClubsType != null ? ClubsType.hashCode() : 0);
        return result;
    }
}
