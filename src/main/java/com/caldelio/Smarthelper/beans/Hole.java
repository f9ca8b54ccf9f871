package com.caldelio.Smarthelper.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 球洞信息实体类
 */
public class Hole implements Serializable {
	private static final long serialVersionUID = 1L;
	public String HoleId;// /*球洞Id*/
	public int Height;// /*球洞底图(球道图)高*/
	public String HoleJpg;// /*球洞底图(球道图)地址*/
	public String Green; // /*果岭航拍图*/
	public String HoleSerial;// /*球洞编号*/
	public String HoleName;// /*球洞名称*/
	public String HolePar;// /*球洞标准杆*/
	public int Width;// /*球洞底图(球道图)宽*/
	public List<TeeInfo> Tee; // /*球洞发球区域*/
	public Double Ae;// /*球洞校正点A的X轴地理坐标*/
	public Double An;// /*球洞校正点A的Y轴地理坐标*/
	public int Ax;// /*球洞校正点A的X轴像素坐标*/
	public int Ay;// /*球洞校正点A的Y轴像素坐标*/
	public Double Be;// /*球洞校正点B的X轴地理坐标*/
	public Double Bn;// /*球洞校正点B的Y轴地理坐标*/
	public int Bx;// /*球洞校正点B的X轴像素坐标*/
	public int By;// /*球洞校正点B的Y轴像素坐标*/
	public List<CupPos> Pos; // /*球洞果岭坐标信息*/
	public String userGreenLatitude;// 纬度
	public String userGreenLongitude;// 经度
}
