/*
 * Holds one shot within a hole: club, distance, putt, penalty, fairway hit, position and terrain,
 * with NFC and state fields kept alongside.
 */
package com.caldelio.Smarthelper.career.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TraceRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String Serial; // 序列号，递增的 如5-1

	@Expose
	public String ClubsId; // 多个球棍中的一个Id

	@Expose
	public String Distance; // 距离

	@Expose
	public int Putting; // 推杆

    @Expose
	public String Penalty; // 罚杆

	@Expose
	public String ClubsType; // 球杆类型

	@Expose
	public String FairwayHit; // 是否命中Fairway或Green

	@Expose
	public String Latitude; // 记录的纬度值

	@Expose
	public String Longitude; // 记录的经度值

	@Expose
	public String Terrian; // 地形

    public int nfcOriginSerial;//初始序列号

    public int pushInHole;//当前轨迹时候推杆在洞内

    /**
     * nfc数据构建相关字段
     */
    public  int nfcSerial;

    public  List<Integer> nfcToSerial;

    public int flag;

    public int key;//  当前轨迹状态

	/**
	 * This int is a separate field from the String Terrian above, since Java names are
	 * case-sensitive.
	 */
	public int terrian;// 当前轨迹地形


}
