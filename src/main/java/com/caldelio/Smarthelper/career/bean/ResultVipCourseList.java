/*
 * Holds a course list and a result list in one serializable response object.
 */
package com.caldelio.Smarthelper.career.bean;

import java.io.Serializable;
import java.util.List;

public class ResultVipCourseList implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<NearCourse> CourseList;

    public List<String> Result;
}
