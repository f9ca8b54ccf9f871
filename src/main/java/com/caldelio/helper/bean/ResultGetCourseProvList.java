/*
 * Holds a result list and provinces, each with an id, a name and a course count kept as a string.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetCourseProvList {
	public List<String> Result;// 结果
	public List<Province> ProvList;

	public static class Province {
		public String ProvinceId; // 省份ＩＤ
		public String ProvinceName;
		public String CourseNum; // 有球场数量
	}
}
