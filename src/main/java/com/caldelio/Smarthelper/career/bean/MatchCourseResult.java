/*
 * Holds a result list, a list of nearby courses and an MD5 string.
 */
package com.caldelio.Smarthelper.career.bean;

import java.util.List;

public class MatchCourseResult {
    public List<String> Result;
    public List<NearCourse> CourseList;
    public String MD5;

}
