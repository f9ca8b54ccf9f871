package com.caldelio.helper.bean;

import com.caldelio.Smarthelper.beans.Branch;

import java.util.List;

public class ResultGetCourseInfo {
	public List<String> Result;
	public String Name;// 球场名称
	public String Id;// 主键
    public List<Branch> Holes;
	public String Mail;// 联系方式
	public String Address;// 球场地址
	/**
	 * Coordinates arrive as strings; parse them before distance math.
	 */
	public String Lat;// 坐标
	public String Lon;// 坐标
	public String Hole;// 洞数描述
	public int HasMap;// 是否有地图
	public String HtmlUrl;// URL地址
}
