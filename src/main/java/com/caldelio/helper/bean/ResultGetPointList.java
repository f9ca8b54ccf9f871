/*
 * Holds a result list, the total points, and point entries with an id, time, points and integer
 * type.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetPointList {
	public List<String> Result;// 结果
	public int TotalPoints;// 总积分
	public List<Point> PointList;

	public static class Point {
		public String Id;
		public String Time; // 时间
		public int Points; // 当次积分
		public int Type; // 积分类型
	}
}
