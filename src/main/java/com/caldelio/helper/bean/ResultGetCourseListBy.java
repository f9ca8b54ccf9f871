/*
 * Holds a result list and courses, each with an id, a name and an HtmlUrl string.
 */
package com.caldelio.helper.bean;

import java.util.List;

public class ResultGetCourseListBy {
	public List<String> Result;// 结果
	public List<Course> CourseList;

	public static class Course {
		public String Id; // 球场ＩＤ
		public String Name; // 球场名称
		public String HtmlUrl; // Web展示数据对应的页面地址
	}
}
