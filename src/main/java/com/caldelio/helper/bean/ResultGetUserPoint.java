/*
 * Holds a result list and the user's total points as an int.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetUserPoint {
	public List<String> Result;// 结果
	public int Points;// 总积分
}
